/*
 * Watches the checkout web view's navigation and error events and reports them through
 * WebViewCallback, which the view's owner implements.
 */
package games.my.mrgs.billing.internal.mygames;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Keeps the checkout's pages in the web view, hands other links to the activity, and reports a
 * page that can't load or has no address.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class MyGamesWebViewClient extends WebViewClient {

    interface WebViewCallback {
        void onInvalidParams();

        void onLoadError(int errorCode, @NonNull CharSequence description);

        void openUrl(@NonNull String url);
    }

    @NonNull
    private final WebViewCallback callback;

    MyGamesWebViewClient(@NonNull WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // Returning false lets the view load http and https itself. Any other scheme, such as the
        // checkout's return link, goes to openUrl and is cancelled in the view.
        if ("http".equals(url.getScheme()) || "https".equals(url.getScheme())) {
            return false;
        }
        callback.openUrl(url.toString());
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A null URL, or one with no host such as about:blank, counts as bad parameters.
        if (url == null || Uri.parse(url).getHost() == null) {
            callback.onInvalidParams();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of images, scripts and other subresources are ignored; only the main page's
        // error is reported.
        if (request.isForMainFrame()) {
            callback.onLoadError(error.getErrorCode(), error.getDescription());
        }
    }
}
