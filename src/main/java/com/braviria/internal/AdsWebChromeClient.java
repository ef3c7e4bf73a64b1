/*
 * Answers a page's request to open a new window by creating a popup WebView that uses a
 * PopupWebViewClient, and exposes a shared flow of events. Whenever a precondition is missing, the
 * request is refused by returning false, and a missing context, message or transport is logged as
 * an error.
 */
package com.braviria.internal;

import android.content.Context;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class AdsWebChromeClient extends WebChromeClient {
    /**
     * The flow has no replay and a single buffer slot that drops the oldest value, so emitting
     * never suspends and only the latest unread event is kept.
     */
    public final MutableSharedFlow eventFlow = SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST);
    public final SharedFlow eventSharedFlow = FlowKt.asSharedFlow(this.eventFlow);

    /**
     * These builders produce the log text; onCreateWindow passes them to the logger as lambdas or
     * method references.
     */
    public static final String createWebViewFailureMessage(Throwable th) {
        return "WebChromeClient#onCreateWebView: failed with exception: " + th.getMessage();
    }

    public static final String createWindowMessage(String str, int i10) {
        return "WebChromeClient#onCreateWindow got: url - " + str + ", type - " + i10;
    }

    public static final String noContextMessage() {
        return "WebChromeClient#onCreateWebView: failed, cause: Context is null";
    }

    public static final String noMessageMessage() {
        return "WebChromeClient#onCreateWebView: failed, cause: Message is null";
    }

    public static final String noTransportMessage() {
        return "WebChromeClient#onCreateWebView: failed, cause: WebViewTransport is null";
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        if (webView != null) {
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            if (hitTestResult != null) {
                // getExtra holds the hit element's extra data, such as a link URL, and may be
                // null; it is logged and passed unchanged to the popup client.
                String url = hitTestResult.getExtra();
                int type = hitTestResult.getType();
                Logger logger = Logger.ADS;
                logger.log(() -> createWindowMessage(url, type));
                Context context = webView.getContext();
                if (context == null) {
                    logger.error(null, AdsWebChromeClient::noContextMessage);
                    return false;
                }
                if (message == null) {
                    logger.error(null, AdsWebChromeClient::noMessageMessage);
                    return false;
                }
                Object obj = message.obj;
                WebView.WebViewTransport webViewTransport;
                // message.obj must be a WebViewTransport; null or any other type is treated as a
                // missing transport.
                if (obj instanceof WebView.WebViewTransport) {
                    webViewTransport = (WebView.WebViewTransport) obj;
                } else {
                    webViewTransport = null;
                }
                if (webViewTransport == null) {
                    logger.error(null, AdsWebChromeClient::noTransportMessage);
                    return false;
                }
                // The new WebView goes back through the transport, and sending the message lets
                // the platform load the new window into it; returning true reports that the window
                // was created.
                try {
                    WebView webView2 = new WebView(context);
                    webView2.setWebViewClient(new PopupWebViewClient(url, this));
                    webViewTransport.setWebView(webView2);
                    message.sendToTarget();
                    return true;
                } catch (Throwable th) {
                    Logger.ADS.error(th, () -> createWebViewFailureMessage(th));
                    return false;
                }
            }
        }
        // A null webView or a null hit test result refuses the window without logging anything.
        return false;
    }
}
