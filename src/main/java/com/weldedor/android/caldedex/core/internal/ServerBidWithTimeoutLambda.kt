/*
 * Fetches a server bid for an adapter request and resolves it. If either step gives nothing, it
 * falls back to an error result with zero latency that carries the request's id and name.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper
import kotlin.time.Duration

internal class ServerBidWithTimeoutLambda(private val resolver: ServerBidResolver, private val request: XMAdapterRequest) {
    suspend operator fun invoke(): ServerBidResult {
        val serverBid = resolver.fetch(request)
        // resolve runs only when fetch returns a bid, so a null from either step leads to the same
        // fallback.
        val result = serverBid?.let { resolver.resolve(it) }
        // Without a resolved bid, report an invalid-classname load error.
        return result ?: ServerBidResult(
            configuration = ServerBidConfiguration(request.id, request.name),
            value = AdapterLoadErrorMapper.map(AdapterLoadError.InvalidClassname).error(),
            latency = Duration.ZERO,
        )
    }
}
