package com.braviria.internal

import io.ktor.client.HttpClient

internal class ApiClientProvider(
    module: NetworkModule,
    val httpClientProvider: javax.inject.Provider<HttpClient>
) : dagger.internal.Factory<ApiClient> {
    /**
     * Builds the ApiClient around the HttpClient taken from httpClientProvider.
     */
    override fun get(): ApiClient {
        return dagger.internal.Preconditions.checkNotNullFromProvides(
            ApiClient(
                httpClientProvider.get()
            )
        )
    }
}
