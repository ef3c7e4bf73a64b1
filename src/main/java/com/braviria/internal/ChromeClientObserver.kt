/*
 * Routes the chrome client's string events to a StringEventCollector until the collecting
 * coroutine ends.
 */
package com.braviria.internal

public class ChromeClientObserver(
    private val adView: WebViewFragment
) {

    public suspend fun observe() {
        adView.chromeClient.eventSharedFlow.collect(StringEventCollector(adView))
    }
}
