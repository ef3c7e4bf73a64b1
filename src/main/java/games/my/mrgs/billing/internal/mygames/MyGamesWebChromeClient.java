/*
 * Sends each console message of the checkout page to MRGSLog at debug level.
 */
package games.my.mrgs.billing.internal.mygames;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;

/**
 * Writes the checkout page's console to the SDK's log.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MyGamesWebChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        MRGSLog.d("MyGamesBilling page: " + message.message());
        // Returning true marks the message as handled, so the WebView does not log it again.
        return true;
    }
}
