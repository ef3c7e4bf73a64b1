/*
 * Copies each console message of the COPPA web pages to the debug log with its level, then keeps
 * the default handling by returning the superclass's answer.
 */
package games.my.mrgs.coppa.internal.ui;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.RestrictTo;

/**
 * Logs the COPPA pages' console.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class ChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        Log.d("MRGSCoppaDialog", message.messageLevel() + " - " + message.message());
        return super.onConsoleMessage(message);
    }
}
