/*
 * Builds an HTTP request from the resolver's request builder and config, then sends it through the
 * resolver's remote fetcher. It records the fetch latency for the resolver's placement and wraps
 * any fetch error in a request failure.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success

internal class FetchNextWaterfall(
    private val resolver: ResolveWaterfall,
    private val request: WaterfallRequestDTO,
    private val parameters: Map<String, Any?>,
    private val internalResult: LoadResult,
    private val phase: Phase,
) {
    suspend operator fun invoke(): Either<FailureReason.RequestError, CdnFallbackEntry> {
        val httpRequest = resolver.requestBuilder.build(
            internalResult,
            phase,
            request,
            resolver.config,
            parameters,
        )
        // Timing brackets only the fetch, not request building; readings of 1200 and 1500 record
        // 300 in the time provider's units.
        val t0 = resolver.timeProvider.now()
        val result = resolver.remoteFetcher.findNext(httpRequest)
        val elapsed = resolver.timeProvider.now() - t0
        resolver.metrics.trackLatency(resolver.placementId, elapsed)
        // Errors are rewrapped as FailureReason.RequestError so callers see one failure type,
        // while the success value is returned as is.
        return when (result) {
            is Either.Error -> error(FailureReason.RequestError(result.error))
            is Either.Success -> success(result.value)
        }
    }
}
