package com.weldedor.android.caldedex.core.internal

import android.webkit.WebView
import kotlinx.coroutines.delay

private suspend fun waitForHtmlContent(view: WebView, detector: FullscreenCreativeDetector): String {
    // Polls at most 50 times (5_000 / 100), then reads the HTML even if loading is unfinished.
    val timeoutMillis = 5_000L
    val pollInterval = 100L
    var elapsed = 0L
    // Wait for the WebView to be done loading before reading the DOM.
    while (view.progress < 100 && elapsed < timeoutMillis) {
        delay(pollInterval)
        elapsed += pollInterval
    }
    return detector.getOuterHtml(view)
}
