/*
 * Builds an ApiClient from the HttpClient that httpClientProvider supplies and returns it through
 * l8.e.d.
 */
package com.braviria.internal

import io.ktor.client.HttpClient

internal class ApiClientProvider(
    module: NetworkModule,
    val httpClientProvider: l8.f<HttpClient>
) : l8.c_2<ApiClient> {
    override fun get(): ApiClient {
        return l8.e.d(
            ApiClient(
                httpClientProvider.get()
            )
        )
    }
}
