/*
 * Forwards WebView events to a WebClientHandler. Load errors become an IOException passed on at
 * once, and every URL navigation is intercepted and passed on after a 128 ms delay on the injected
 * Handler.
 */
package games.my.mrgs.coppa.internal.ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;

class WebClient extends WebViewClient {

    private final WebClientHandler webClientHandler;
    private final Handler handler;

    WebClient(@NonNull WebClientHandler handler) {
        this(handler, new Handler(Looper.getMainLooper()));
    }

    /**
     * The message joins the description and code: description "failed" with code 5 gives "failed
     * (5)".
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        IOException error = new IOException(description + " (" + errorCode + ")");
        webClientHandler.onReceivedError(error);
    }

    /**
     * Returning true stops the WebView from loading the URL itself; the handler receives the URL
     * 128 ms later, on the injected Handler's looper.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        handler.postDelayed(() -> webClientHandler.onShouldOverrideUrlLoading(url), 128);
        return true;
    }

    /**
     * Lets tests inject the Handler that runs the delayed URL callbacks.
     */
    @VisibleForTesting
    WebClient(@NonNull WebClientHandler handler, @NonNull Handler h) {
        this.webClientHandler = handler;
        this.handler = h;
    }

    public interface WebClientHandler {
        void onShouldOverrideUrlLoading(String url);
        void onReceivedError(@NonNull IOException exception);
    }
}
