/*
 * Assembles an HttpRequestExecutor from the HTTP client, enricher and request and response
 * factories that its providers supply. The EventTracker is wrapped in an ErrorDetectListener. Each
 * get call asks every provider again.
 */
package com.braviria.internal

import io.ktor.client.HttpClient

internal class EventSenderProvider(
    module: NetworkModule,
    val httpClientProvider: javax.inject.Provider<HttpClient>,
    val enricherProvider: EnricherProvider,
    val requestFactoryProvider: RequestFactoryProvider,
    val responseFactoryProvider: ResponseFactoryProvider,
    val eventTrackerProvider: dagger.Lazy<EventTracker>
) : dagger.internal.Factory<HttpRequestExecutor> {
    override fun get(): HttpRequestExecutor {
        val httpClient = httpClientProvider.get()
        val enricher = enricherProvider.get()
        val requestFactory = requestFactoryProvider.get()
        val responseFactory = responseFactoryProvider.get()
        // Through dagger.Lazy the tracker is created only on first use, and later calls reuse it.
        val eventTracker = eventTrackerProvider.get()
        // Dagger's check throws if the built value is null.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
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
