/*
 * A JSON event named locationChangeAttempt whose url field holds the percent-encoded URI of an
 * open request.
 */
package com.braviria.internal

import android.net.Uri

internal class LocationChangeAttemptEvent(event: OpenUriEvent) : JsonEvent("locationChangeAttempt") {
    init { json.put("url", Uri.encode(event.uri.toString())) }
}
