/*
 * Suspends while the client's events keep coming, passing each one to a PendingFlushCollector for
 * the bridge.
 */
package com.braviria.internal

/**
 * Задача пересылки событий [BraviriaWebClient] в [WebViewBridge].
 */
class CollectEventsJob2(private val adViewModel: BraviriaWebClient,
                        private val bridge: WebViewBridge) {

    suspend fun run() {
        adViewModel.events.collect(PendingFlushCollector(bridge))
    }

}
