/*
 * Requests server bids for all network entries at once in the caller's scope, each bounded by the
 * configured server-bid timeout, and returns one result per entry in input order.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

internal class ServerBidResultsCollector(
    private val bids: kotlin.collections.List<NetworkEntry>,
    private val resolver: ServerBidResolver,
) {
    /**
     * An empty entry list gives an empty result.
     */
    suspend fun collect(scope: CoroutineScope): List<ServerBidResult> =
        bids
            .map { bid ->
                scope.async {
                    // A bid that times out gets a Timeout error result whose latency equals the
                    // whole timeout.
                    withTimeoutOrNull(SdkConfig.timeouts.serverBid) {
                        resolver.getServerBid(bid)
                    } ?: ServerBidResult(
                        configuration = ServerBidConfiguration(bid.id, bid.name),
                        value = AdapterLoadErrorMapper.map(AdapterLoadError.Timeout).error(),
                        latency = SdkConfig.timeouts.serverBid,
                    )
                }
            }.awaitAll()
}
