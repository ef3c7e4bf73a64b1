/*
 * Plugs ironSource into the mediation layer both as a waterfall network and as a server-side
 * bidder. Each ad creation call first sends consent flags to ironSource. It then parses the params
 * into IronSourceLoadParams and picks a bidding adapter when a payload is present, or a
 * demand-only adapter when it is not. Initialization and the server bidder adapters share one
 * IronSourceInitializer, whose recorded init params supply the context used to fetch bidding data.
 * The vendor id behind user consent is cached in Consent's companion, so the first params that
 * carry a parsable id fix it for all later calls.
 */
package com.drabenex.caldedex.mediation.ironsource

import android.app.Activity
import android.app.Application
import android.content.Context
import app.ironsource.adapters.BannerBiddingAdapter
import app.ironsource.adapters.InterstitialBiddingAdapter
import app.ironsource.adapters.RewardedBiddingAdapter
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.caldedex.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.ironsource.init.IronSourceInitializer
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.IronSourceAds
import com.weldedor.android.caldedex.core.api.ConsentUtils
import java.lang.ref.WeakReference

class CaldeDexIronSourceMediationNetwork : ServerBidderNetwork, MediationNetwork {

    /**
     * Kept for the life of this network; getServerParams and isInitialized later read what
     * initialize passed through it.
     */
    private val initializer: IronSourceInitializer = IronSourceInitializer()

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // All consent flags, including do-not-sell, are sent before initialization; ad creation
        // later reapplies only vendor consent and the child-directed flags.
        applyAllConsent(Consent.fromParams(params))
        return initializer.initialize(params, applicationContext)
    }

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any?>,
        applicationContext: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        // No app open adapter is built here, so the request goes to the interface's default.
        return super.createAppOpenAdapter(params, applicationContext, activityReference)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        applicationContext: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Vendor consent and the child-directed flags are reapplied from this request's params
        // before parsing; do-not-sell is sent only at initialize.
        applyChildDirectedConsent(Consent.fromParams(params))
        val loadParams = IronSourceLoadParams.parse(params)
        // A parse error is returned unchanged. A non-null payload selects BannerBiddingAdapter,
        // which receives it; a null payload selects IronSourceBannerAdapter, which loads by
        // instance id alone.
        return when (loadParams) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                if (loadParams.value.payload != null) {
                    success(
                        BannerBiddingAdapter(
                            activityWeakReference = activityReference,
                            instanceId = loadParams.value.instanceId,
                            payload = loadParams.value.payload,
                            bannerSize = bannerSize
                        )
                    )
                } else {
                    success(
                        IronSourceBannerAdapter(
                            activityWeakReference = activityReference,
                            loadParams = loadParams.value,
                            bannerSize = bannerSize,
                        )
                    )
                }
            }
        }
    }

    /**
     * Banner, interstitial and video bidding share one ServerBidderAdapter shape, and each call
     * builds a new one backed by the same initializer.
     */
    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        applicationContext: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        applyChildDirectedConsent(Consent.fromParams(params))
        val loadParams = IronSourceLoadParams.parse(params)
        // Uses the same selection as for banners: a payload picks InterstitialBiddingAdapter, no
        // payload picks IronSourceInterstitialAdapter, and parse errors pass through.
        return when (loadParams) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                if (loadParams.value.payload != null) {
                    success(
                        InterstitialBiddingAdapter(
                            activityWeakReference = activityReference,
                            instanceId = loadParams.value.instanceId,
                            payload = loadParams.value.payload
                        )
                    )
                } else {
                    success(
                        IronSourceInterstitialAdapter(
                            activityWeakReference = activityReference,
                            loadParams = loadParams.value,
                        )
                    )
                }
            }
        }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override suspend fun createNativeAdapter(
        params: Map<String, Any?>,
        applicationContext: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        // Native ads are not built here, so the request goes to the interface's default.
        return super.createNativeAdapter(params, applicationContext, activityReference)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        applicationContext: Application,
        activityReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        applyChildDirectedConsent(Consent.fromParams(params))
        val loadParams = IronSourceLoadParams.parse(params)
        // Uses the same selection again: a payload picks RewardedBiddingAdapter, no payload picks
        // IronSourceRewardedAdapter.
        return when (loadParams) {
            is Either.Error -> error(loadParams.error)
            is Either.Success -> {
                if (loadParams.value.payload != null) {
                    success(
                        RewardedBiddingAdapter(
                            activityWeakReference = activityReference,
                            instanceId = loadParams.value.instanceId,
                            payload = loadParams.value.payload
                        )
                    )
                } else {
                    success(
                        IronSourceRewardedAdapter(
                            activityWeakReference = activityReference,
                            loadParams = loadParams.value,
                        )
                    )
                }
            }
        }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return success(createServerBidderAdapter())
    }

    override suspend fun isInitialized(
        properties: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // The answer comes wholly from the initializer's canInitialize; this class keeps no flag
        // of its own.
        return initializer.canInitialize(properties, applicationContext)
    }

    private fun createServerBidderAdapter(): ServerBidderAdapter {
        return object : ServerBidderAdapter {
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
                // The bidding token is requested with the application context that the initializer
                // recorded; when no init params exist yet, null is passed as the context.
                val initParams = initializer.getInitParams()
                val data = IronSource.getISDemandOnlyBiddingData(initParams?.applicationContext)
                // A null or blank token is reported as AdapterLoadError.Initialization, so no
                // empty buyer_uid is ever sent.
                return if (data.isNullOrBlank()) {
                    error(AdapterLoadError.Initialization)
                } else {
                    success(
                        ServerBidderAdapterResponse(
                            info = mapOf(
                                "buyer_uid" to data
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * A null value means no decision is known, so ironSource is not told anything.
     */
    private fun setConsent(consent: Boolean?) {
        if (consent != null) {
            IronSourceAds.setConsent(consent)
        }
    }

    private fun setDoNotSell(consent: Boolean?) {
        if (consent != null) {
            // The flag is written as the string "true" or "false".
            IronSourceAds.setMetaData("do_not_sell", if (consent) "true" else "false")
        }
    }

    /**
     * One flag drives two keys: for example, true sets both is_child_directed and
     * is_deviceid_optout to "true".
     */
    private fun setChildDirected(isChildDirected: Boolean?) {
        if (isChildDirected != null) {
            IronSourceAds.setMetaData("is_child_directed", if (isChildDirected) "true" else "false")
            IronSourceAds.setMetaData(
                "is_deviceid_optout",
                if (isChildDirected) "true" else "false"
            )
        }
    }

    /**
     * Called before every ad adapter is created.
     */
    private fun applyChildDirectedConsent(consent: Consent) {
        applyVendorConsent()
        setChildDirected(consent.isChildDirected)
    }

    /**
     * Called only from initialize; it adds do-not-sell to what ad creation applies.
     */
    private fun applyAllConsent(consent: Consent) {
        applyVendorConsent()
        setDoNotSell(consent.doNotSell)
        setChildDirected(consent.isChildDirected)
    }

    /**
     * setConsent is called only when a vendor id has been cached, and a null result from
     * hasAcConsent leaves consent unset. The debug log is written either way and holds just its
     * prefix when no id is known.
     */
    private fun applyVendorConsent() {
        val builder = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.savedVendorId?.let {
            builder.append(" $it")
            val hasUserConsent = ConsentUtils.hasAcConsent(it)
            builder.append(" with value: $hasUserConsent")
            setConsent(hasUserConsent)
        }
        CaldeDexLogger.debug(Category.ironSource) { builder.toString() }
    }
}
