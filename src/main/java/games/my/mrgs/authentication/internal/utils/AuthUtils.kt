/*
 * Answers whether a WebView can be used on this device and remembers the first answer for the rest
 * of the process.
 */
package games.my.mrgs.authentication.internal.utils

import android.content.Context
import android.webkit.CookieManager

import androidx.annotation.RestrictTo
import androidx.webkit.WebViewCompat

import games.my.mrgs.MRGSLog

/**
 * Null until the first check; afterwards holds that check's result, which is never reset.
 */
private var isWebViewAvailableCache: Boolean? = null

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal fun isWebViewAvailable(context: Context): Boolean {
    isWebViewAvailableCache?.let {
        return it
    }
    val currentWebViewPackage = WebViewCompat.getCurrentWebViewPackage(context)
    // Without a named WebView package, creating the CookieManager instance is the probe: an
    // exception means no usable WebView.
    if (currentWebViewPackage == null || currentWebViewPackage.packageName.isNullOrEmpty()) {
        return try {
            // No WebView package reported, probe the WebView stack directly
            CookieManager.getInstance()
            isWebViewAvailableCache = true; true
        } catch (e: Exception) {
            MRGSLog.error("MRGSMyGamesAuth#isWebViewAvailable failed: ", e)
            isWebViewAvailableCache = false; false
        }
    }
    isWebViewAvailableCache = true; return true
}
