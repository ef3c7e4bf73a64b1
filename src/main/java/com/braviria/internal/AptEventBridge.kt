/*
 * Two-way event channel between a WebView's JavaScript and the ad view model. attach starts a
 * coroutine in viewModelScope that forwards matching native events to the page through
 * dispatchEvent. triggerEvent is the JavaScript-callable entry that builds an AptEvent and posts
 * it to the view model.
 */
package com.braviria.internal

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

internal class AptEventBridge : WebViewBridge(
    "APTEventAndroid",
    "AptEvent"
) {

    override fun attach(
        webView: WebView,
        webViewClient: BraviriaWebClient,
        viewModel: AdViewModel
    ) {
        super.attach(webView, webViewClient, viewModel)
        // The collector lives as long as viewModelScope, so it stops when the view model is
        // cleared.
        viewModel.viewModelScope.launch {
            viewModel.eventFlow
                .filter { it is NativeAdEvent && it.source == EventSource.NATIVE && it.flags == AdFlags.FLAG_D }
                .collect { dispatchEvent(it as JsonEvent) }
        }
    }

    @Suppress("unused")
    @JavascriptInterface
    public fun triggerEvent(
        name: String,
        rawParams: String?,
        eventTsMs: Long,
        eventIdString: String?
    ) {
        // A null id becomes a random UUID, and a timestamp of 0 or less becomes the current time.
        // A null rawParams gives null params; malformed JSON makes the JSONObject constructor
        // throw.
        val aptEvent = AptEvent(
            name = name,
            id = eventIdString ?: UUID.randomUUID().toString(),
            ts = eventTsMs.takeIf { it > 0L } ?: System.currentTimeMillis(),
            params = rawParams?.let { JSONObject(it) }?.toParams()
        )
        viewModel.notifyEvent(aptEvent)
    }
}
