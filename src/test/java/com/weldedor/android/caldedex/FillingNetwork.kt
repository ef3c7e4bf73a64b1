/*
 * Each part answers with success and does no real work. One helper builds the ad for every format,
 * another builds the bidder for both bidder formats, and a single server bidder object serves all
 * three server bidder formats.
 */
package com.weldedor.android.caldedex

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidder
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.caldedex.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.caldedex.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.caldedex.core.domain.prebid.entities.ServerBidderAdapterResponse
import java.lang.ref.WeakReference

/**
 * A network of the tests' own, made by class name as the SDK makes partners: every ad it is asked for loads, its
 * creative id the "cached_ad" of its params; as a bidder it bids 42 for a bid slot, keeping its ad on the device, and
 * gives the server its token to bid with.
 */
class FillingNetwork : MediationNetwork, ClientBidderNetwork, ServerBidderNetwork {
    /**
     * The listener is called within load itself; with no listener set, load does nothing. The
     * creative id is null when "cached_ad" is missing or is not a String.
     */
    private class FillingAd(private val params: Map<String, Any?>) : Loadable {
        override var loadListener: LoadableListener? = null
        override fun load() { loadListener?.onLoaded(AdapterLoadInfo(creativeId = params["cached_ad"] as? String)) }
        override fun destroy() = Unit
    }

    /**
     * Never a failure, whatever the params.
     */
    private fun ad(params: Map<String, Any?>): Either<AdapterLoadError, Loadable> = FillingAd(params).success()

    private fun bidder(configuration: BidderConfiguration): Either<AdapterLoadError, ClientBidder> = object : ClientBidder {
        // Built fresh for each configuration, so its token and cached ad follow the bid slot. For
        // bidID "7" the token is "bid-7" and the cached ad is "ad-7", which is the creative id an
        // ad loaded with that map would report.
        override suspend fun getBids() = BidderAdapterResponse(
            42f, mapOf("token" to "bid-" + configuration.bidSlot.bidID), mapOf("cached_ad" to "ad-" + configuration.bidSlot.bidID),
        ).success()
    }.success()

    /**
     * A single instance, shared by all three server bidder creators below, that always gives the
     * same buyer_uid.
     */
    private val serverBidder: Either<AdapterLoadError, ServerBidderAdapter> = object : ServerBidderAdapter {
        override suspend fun getServerParams() = ServerBidderAdapterResponse(mapOf("buyer_uid" to "filling-token")).success()
    }.success()

    /**
     * Start always succeeds and the check always answers true, whatever the params or context.
     */
    override suspend fun initialize(params: Map<String, Any?>, context: Context, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> = Unit.success()
    override suspend fun isInitialized(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, Boolean> = true.success()
    /**
     * The banner size is not used; every format gets the same always-loading ad.
     */
    override suspend fun createBannerAdapter(bannerSize: BannerSize, params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad(params)
    override suspend fun createInterstitialAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad(params)
    override suspend fun createRewardedAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad(params)
    override suspend fun createAppOpenAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad(params)
    override suspend fun createNativeAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = ad(params)
    /**
     * Interstitial and video bids come from the same bidder, so their prices match.
     */
    override suspend fun createInterstitialBidderAdapter(configuration: BidderConfiguration) = bidder(configuration)
    override suspend fun createVideoBidderAdapter(configuration: BidderConfiguration) = bidder(configuration)
    override fun createBannerServerBidderAdapter() = serverBidder
    override fun createInterstitialServerBidderAdapter() = serverBidder
    override fun createVideoServerBidderAdapter() = serverBidder

    companion object {
        /**
         * This must stay the class's full name, since the SDK creates this network from it; a move
         * or rename has to change it too.
         */
        const val CLASS_NAME = "com.weldedor.android.caldedex.FillingNetwork"
    }
}
