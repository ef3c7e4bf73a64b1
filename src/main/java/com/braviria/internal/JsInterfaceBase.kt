/*
 * Base class for objects exposed to a WebView's JavaScript; its toString is exposed as well and
 * returns the given class name.
 */
package com.braviria.internal

import android.webkit.JavascriptInterface

@Suppress("unused")
internal abstract class JsInterfaceBase(protected val className: String) {

    @JavascriptInterface
    override fun toString(): String {
        return className
    }
}
