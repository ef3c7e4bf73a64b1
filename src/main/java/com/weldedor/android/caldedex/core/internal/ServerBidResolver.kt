/*
 * Builds a partner's server bid in two steps. fetch looks up the partner's network by class name,
 * initializes it with the partner's params and the current activity, and keeps it only if it is a
 * ServerBidderNetwork, noting how long that took. resolve then makes that network's adapter for
 * this resolver's ad type and asks it for server params. The result pairs the partner with either
 * a ServerBid or a mapped load error, and its duration adds the resolve time to the fetch's init
 * time.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.os.SystemClock
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.flatMap
import com.drabenex.caldedex.core.domain.core.getValue
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference
import kotlin.time.Duration.Companion.milliseconds

/**
 * A partner's server bid for one format: its network, made by class name and started ([fetch]), gives the params
 * that the server bids with ([resolve]); a partner whose network doesn't bid on the server has none.
 */
internal class ServerBidResolver(
    private val adType: AdType,
    private val mediationProvider: CachingMediationProvider,
    private val application: Application,
    private val activityProvider: ActivityProvider,
) {
    suspend fun getServerBid(bid: NetworkEntry): ServerBidResult = ServerBidWithTimeoutLambda(this, bid)()

    suspend fun fetch(request: XMAdapterRequest): ServerBidWrapper? {
        val start = SystemClock.uptimeMillis()
        val wrapper = mediationProvider.getNetwork(request.className).getValue() ?: return null
        // The activity is passed through a WeakReference, so the wrapper does not keep it alive.
        wrapper.initialize(InitPartner(request.className, request.name, request.params), application, WeakReference(activityProvider.provide()))
        // The network is initialized before this check, so a partner without server bidding is
        // still started but yields null.
        val network = wrapper.network as? ServerBidderNetwork ?: return null
        return ServerBidWrapper(request, network, SystemClock.uptimeMillis() - start)
    }

    suspend fun resolve(bid: ServerBidWrapper): ServerBidResult {
        val factory = when (adType) {
            AdType.BANNER -> BannerBidderAdapterFactory()
            AdType.INTERSTITIAL -> ServerBidderFactory { it.createInterstitialServerBidderAdapter() }
            AdType.REWARDED -> ServerBidderFactory { it.createVideoServerBidderAdapter() }
            else -> UnsupportedBidderFactory()
        }
        val start = SystemClock.uptimeMillis()
        // An error from create skips getServerParams and becomes the result's error.
        val params = factory.create(bid.serverBidderNetwork).flatMap { it.getServerParams() }
        // For example, params fetched in 15 ms after an initTime of 40 ms give a duration of 55
        // ms.
        return ServerBidResult(
            ServerBidConfiguration(bid.partner.id, bid.partner.name),
            when (params) {
                is Either.Error -> AdapterLoadErrorMapper.map(params.error).error()
                is Either.Success -> ServerBid(params.value.info).success()
            },
            (SystemClock.uptimeMillis() - start + bid.initTime).milliseconds,
        )
    }
}
