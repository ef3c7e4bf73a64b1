/*
 * Feeds the web client's event flow into a WebViewReadyCollector until collection is cancelled.
 */
package com.braviria.internal

public class WebClientObserver(
    private val adView: WebViewFragment
) {

    public suspend fun observe() {
        adView.webClient.events.collect(WebViewReadyCollector(adView))
    }
}
