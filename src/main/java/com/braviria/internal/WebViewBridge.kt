package com.braviria.internal

import android.webkit.WebView
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Prepares a WebView to talk to the SDK and to receive events through JS.
 *
 * @property className Name of the wrapper as it has been registered in [WebView.addJavascriptInterface]
 * @property wrapperName Name of the javascript wrapper that receives the events.
 * This will currently be `window."wrapperName"`
 */
internal abstract class WebViewBridge(
    className: String,
    private val wrapperName: String,
) : JsInterfaceBase(className) {

    /**
     * Set only by attach; reading it before attach throws UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView
        private set

    lateinit var viewModel: AdViewModel
        private set

    private var ready: Boolean = false
    private val pendingEvents: MutableList<JsonEvent> = mutableListOf()

    /**
     * This method will bring the bridge ready for action.
     * Thus it should only be called once when the web view is about to be connected
     */
    open fun attach(webView: WebView, webViewClient: BraviriaWebClient, viewModel: AdViewModel) {

        this.webView = webView
        // Exposes this object to page JavaScript under className.
        this.webView.addJavascriptInterface(this, className)
        this.viewModel = viewModel
        // Collection is tied to viewModelScope, so it stops when the view model is cleared.
        viewModel.viewModelScope.launch {
            webViewClient.events.collect { event ->
                if (event == "available") {

                    synchronized(pendingEvents) {
                        // ready is set before flushing so any dispatchEvent made during the flush
                        // loads directly instead of adding to the list being iterated.
                        ready = true
                        pendingEvents.forEach {
                            dispatchEvent(it)
                        }

                        pendingEvents.clear()
                    }
                }
            }
        }
    }

    /**
     * This should be the only point where [WebView.loadUrl] gets called with
     * an url that should trigger javascript code, to keep things neat. This
     * method will return immediately and it won't wait for the events on the webView's
     * UI thread to be dispatched. Events sent before the bridge is ready are queued.
     *
     * @see WebView.loadUrl
     */
    fun send(event: JsonEvent) = dispatchEvent(event)

    fun dispatchEvent(event: JsonEvent) {

        if (ready) {
            val (name, data) = event
            // Mutates the event's own data: for an event named "close", the page receives data
            // carrying "event" = "close" and "object" = wrapperName.
            data.put("event", name)
            data.put("object", wrapperName)

            webView.loadUrl("javascript:$wrapperName.onEvent('$name', ${data})")
        } else {
            synchronized(pendingEvents) {
                if (ready) dispatchEvent(event) else pendingEvents.add(event)
            }
        }
    }
}
