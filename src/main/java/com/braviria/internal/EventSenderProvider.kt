package com.braviria.internal

import io.ktor.client.HttpClient

internal class EventSenderProvider(
    module: NetworkModule,
    val httpClientProvider: l8.f<HttpClient>,
    val enricherProvider: EnricherProvider,
    val requestFactoryProvider: RequestFactoryProvider,
    val responseFactoryProvider: ResponseFactoryProvider,
    val eventTrackerProvider: l8.a_2<EventTracker>
) : l8.c_2<HttpRequestExecutor> {
    /**
     * Every dependency is fetched on each get; the EventTracker goes to the executor wrapped in an
     * ErrorDetectListener.
     */
    override fun get(): HttpRequestExecutor {
        val httpClient = httpClientProvider.get()
        val enricher = enricherProvider.get()
        val requestFactory = requestFactoryProvider.get()
        val responseFactory = responseFactoryProvider.get()
        val eventTracker = eventTrackerProvider.get()
        return l8.e.d(
            HttpRequestExecutor(
                httpClient,
                enricher,
                requestFactory,
                responseFactory,
                ErrorDetectListener(eventTracker)
            )
        )
    }
}
