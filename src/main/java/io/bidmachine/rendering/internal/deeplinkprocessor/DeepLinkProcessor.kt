/*
 * Contract for deep-link handlers: canHandle says whether a Uri belongs to this handler, process
 * acts on it, and processUrl converts a string with toUri and delegates to process.
 */
package io.bidmachine.rendering.internal.deeplinkprocessor

import android.content.Context
import android.net.Uri
import io.bidmachine.util.Callback2
import io.bidmachine.util.toUri

interface DeepLinkProcessor {

    fun canHandle(uri: Uri): Boolean

    fun process(context: Context, uri: Uri, callback: Callback2?)

    fun processUrl(context: Context, url: String, callback: Callback2?) {
        process(context, url.toUri(), callback)
    }
}
