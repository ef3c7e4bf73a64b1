/*
 * This is an ad event from the NATIVE source that carries a Uri and has no flags.
 */
package com.braviria.internal

import android.net.Uri

class OpenUriEvent(val uri: Uri): AdEvent(EventSource.NATIVE, null)
