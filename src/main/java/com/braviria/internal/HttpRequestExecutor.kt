/*
 * Sends an ad placement to the server. The placement is enriched, post-processed and built into a
 * Ktor request, then executed. The response is parsed against the original placement. Any failure
 * along the way is logged, converted by ResponseFactory.toException, reported to the error
 * listener and rethrown, so callers get the converted error.
 */
package com.braviria.internal

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement

internal class HttpRequestExecutor(
    private val httpClient: HttpClient,
    private val enricher: AdManager,
    private val requestFactory: RequestFactory,
    private val responseFactory: ResponseFactory,
    private val onErrorDetectListener: ErrorDetectListener
) {
    suspend fun sendRequest(adPlacement: AdPlacement): ServerResponse {
        return request(adPlacement) {}
    }

    suspend fun request(adPlacement: AdPlacement, block: HttpRequestBuilder.() -> Unit): ServerResponse {
        // This is declared outside the try so the catch can report the enriched placement if
        // enrichment got that far, and the original placement otherwise.
        var enrichedRequest: AdPlacement? = null
        return try {
            val result = enricher.enrich(adPlacement)
            enrichedRequest = AdManager.postProcess(result)
            val requestBuilder = requestFactory.create(enrichedRequest)
                .apply(block)
            val httpStatement = HttpStatement(requestBuilder, httpClient)
            val response = httpStatement.execute()
            responseFactory.parse(adPlacement, response)
        } catch (e: Exception) {
            Logger2.NETWORK.logError(e) { "Couldn't make message request" }
            val error = ResponseFactory.toException(e)
            onErrorDetectListener(enrichedRequest ?: adPlacement, error)
            throw error
        }
    }
}
