/*
 * Forwards every WebView console message to the debug log with the given tag and message level,
 * keeping the default handler's return value.
 */
package games.my.mrgs.authentication.internal.utils

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class LogcatWebChromeClient(private val tag: String) : WebChromeClient() {

    override fun onConsoleMessage(msg: ConsoleMessage): Boolean {
        MRGSLog.d("$tag onConsoleMessage: ${msg.messageLevel()} - ${msg.message()}")
        return super.onConsoleMessage(msg)
    }
}
