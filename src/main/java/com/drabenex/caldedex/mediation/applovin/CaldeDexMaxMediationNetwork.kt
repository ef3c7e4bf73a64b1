package com.drabenex.caldedex.mediation.applovin

import applovin.adapter.AdFlags
import applovin.adapter.ApplovinBannerAdapter
import applovin.adapter.ApplovinInterstitialAdapter
import applovin.adapter.ApplovinRewardedAdapter
import applovin.adapter.BannerAdapterState
import applovin.adapter.BannerCachedAdWrapper
import applovin.adapter.BannerLoaderWrapper
import applovin.adapter.InterstitialAdapter2
import applovin.adapter.InterstitialCachedAdWrapper
import applovin.adapter.MediationConfig
import applovin.adapter.MaxSdkLoader
import applovin.adapter.MediationHelper
import applovin.adapter.NetworkTags
import applovin.adapter.RewardedAdapterDelegate
import applovin.adapter.RewardedLoaderWrapper
import applovin.adapter.RewardedParams
import applovin.adapter.SuspendingAdLoader
import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidder
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.caldedex.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.caldedex.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.applovin.internal.BidderAdapterWrapper
import java.lang.ref.WeakReference

/**
 * Create methods wrap objects passed in under "cached_ad". Bidder methods build those loaders from
 * a bid slot.
 */
internal class CaldeDexMaxMediationNetwork : ClientBidderNetwork, MediationNetwork, DebuggingSuiteSupport {

    companion object {
        private val logTag = NetworkTags.maxTag
        /**
         * Shared by every instance and overwritten by each create and initialize call, so it holds
         * the latest host activity only. Being weak, it does not keep that activity alive.
         */
        private var activityRef: WeakReference<Activity>? = null
        /**
         * Only initialize and isInitialized assign this. Reading it before either has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var applicationContext: Context // fallback context for the banner bidder when no activity is available
    }

    override suspend fun createBannerAdapter(
        size: BannerSize,
        settings: Map<String, Any?>,
        applicationContext: Application,
        hostActivity: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        activityRef = hostActivity
        // The `applicationContext` here is the parameter, which shadows the companion property;
        // the companion value is left untouched.
        val context = activityRef?.get() ?: applicationContext
        MediationHelper.configure(
            parameters = settings,
            context = context,
            tag = logTag,
        )

        // `as?` turns a missing entry or a wrong type into InvalidConfiguration instead of
        // throwing.
        val cachedAd = when (val cachedAdResult = (settings["cached_ad"] as? BannerLoaderWrapper)
            ?.let { BannerCachedAdWrapper(it).success() }
            ?: AdapterLoadError.InvalidConfiguration.error()) {
            is Either.Error -> return cachedAdResult.error.error()
            is Either.Success -> cachedAdResult.value
        }

        return ApplovinBannerAdapter(cachedAd).success()
    }

    suspend fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, ClientBidder> {
        // The bid ID doubles as the ad ID and no ad unit ID is set. The context prefers the last
        // host activity and falls back to the stored application context.
        val bidder = BannerLoaderWrapper(
            BannerAdapterState(
                adID = configuration.bidSlot.bidID,
                adUnitId = null,
                size = configuration.bannerSize,
                logTag,
                customData = emptyMap<String, String>(),
                allowStretchedBanners = false,
                renderImmediately = true,
                autoRetryEnabled = MediationConfig.getBannerAutoRetry(),
                context = activityRef?.get() ?: applicationContext,
                listener = emptyMap()
            )
        )

        return BidderAdapterWrapper(bidder, configuration.bidSlot).success()
    }

    override suspend fun createInterstitialAdapter(
        settings: Map<String, Any?>,
        applicationContext: Application,
        hostActivity: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        activityRef = hostActivity
        val context = activityRef?.get() ?: applicationContext
        MediationHelper.configure(
            parameters = settings,
            context = context,
            tag = logTag,
        )

        val cachedAd = when (val cachedAdResult = (settings["cached_ad"] as? SuspendingAdLoader)
            ?.let { InterstitialCachedAdWrapper(it).success() }
            ?: AdapterLoadError.InvalidConfiguration.error()) {
            is Either.Error -> return cachedAdResult.error.error()
            is Either.Success -> cachedAdResult.value
        }

        return ApplovinInterstitialAdapter(cachedAd).success()
    }

    override suspend fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, ClientBidder> {
        CaldeDexLogger.debug(NetworkTags.maxTag) { "createInterstitialBidderAdapter" }

        val interstitialAdapter = SuspendingAdLoader(
            InterstitialAdapter2(
                configuration.bidSlot.bidID,
                logTag,
                emptyMap<String, String>(),
                MediationConfig.getAutoRetryDisabled(),
                emptyMap<String, String>()
            )
        )

        return BidderAdapterWrapper(interstitialAdapter, configuration.bidSlot).success()
    }

    override suspend fun createRewardedAdapter(
        settings: Map<String, Any?>,
        applicationContext: Application,
        hostActivity: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        activityRef = hostActivity
        val context = activityRef?.get() ?: applicationContext
        MediationHelper.configure(
            parameters = settings,
            context = context,
            tag = logTag,
        )

        val params = when (val paramsResult = (settings["cached_ad"] as? RewardedLoaderWrapper)
            ?.let { RewardedParams(it).success() }
            ?: AdapterLoadError.InvalidConfiguration.error()) {
            is Either.Error -> return paramsResult.error.error()
            is Either.Success -> paramsResult.value
        }

        return RewardedAdapterDelegate(
            params
        ).success()
    }

    override suspend fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, ClientBidder> {
        CaldeDexLogger.debug(NetworkTags.maxTag) { "createVideoBidderAdapter" }

        val rewardedWrapper = RewardedLoaderWrapper(
            ApplovinRewardedAdapter(
                configuration.bidSlot.bidID,
                logTag,
                emptyMap<String, String>(),
                MediationConfig.getAutoRetryDisabled(),
                emptyMap()
            )
        )

        return BidderAdapterWrapper(rewardedWrapper, configuration.bidSlot).success()
    }

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> = AdapterLoadError.UnsupportedType.error()

    override suspend fun createNativeAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> = AdapterLoadError.UnsupportedType.error()

    override suspend fun initialize(
        settings: Map<String, Any?>,
        context: Context,
        hostActivity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Stored first so the banner bidder has a fallback context even if the steps below fail.
        applicationContext = context
        val maxConfiguration =
            MediationConfig.MediationConfigParser.parse(settings, "max", null, NetworkTags.maxTag)

        if (maxConfiguration is Either.Success) {
            MaxSdkLoader.load(context.classLoader, maxConfiguration.value)
        }

        when (val settingsValidation =
            MediationHelper.validateSettings(settings)) {
            is Either.Error -> return settingsValidation.error.error()
            is Either.Success -> Unit
        }

        CaldeDexLogger.debug(NetworkTags.maxTag) { "initialize CaldeDexMaxMediationNetwork" }

        activityRef = hostActivity
        // Each flag depends only on whether its key is present; values are ignored. A "_disabled"
        // key that is absent turns its flag on. Validation is also off in debug mode. These flags
        // are global, and isInitialized sets the same ones, so keep both blocks identical.
        AdFlags.setCreativeDetectEnabled("adapter_max_creative_json" in settings)
        AdFlags.setLoggingDisabled("adapter_max_log_html_disabled" !in settings)
        AdFlags.setRetryEnabled("adapter_max_log_json_disabled" !in settings)
        AdFlags.setPollScheduledEnabled("adapter_max_schedule_poll_enabled" in settings)
        AdFlags.setDebugLoggingEnabled("adapter_max_skip_duplicate_inject_disabled" !in settings)
        AdFlags.setRevenueLoggingEnabled("adapter_max_event_params_as_string" in settings)
        AdFlags.setValidationEnabled(!MediationHelper.isDebugMode() && "adapter_max_invalid_ad_validation_disabled" !in settings)
        AdFlags.setHardRefEnabled("adapter_max_hard_reference_enabled" in settings)
        AdFlags.setRewardedFixEnabled("adapter_max_fix_fullscreen_destroy_disabled" !in settings)

        // A parse error is only returned here, after the flags above have already been applied.
        val configuration = when (maxConfiguration) {
            is Either.Error -> return maxConfiguration.error.error()
            is Either.Success -> maxConfiguration.value
        }

        // Shadows the parameter so initialization prefers the host activity over the passed
        // context.
        val context = activityRef?.get() ?: context

        MediationHelper.awaitInitialization(context, configuration)

        return Unit.success()
    }

    override fun isBaseSdkInitialized(context: Context) = AppLovinSdk.getInstance(context).isInitialized

    override suspend fun isInitialized(
        settings: Map<String, Any?>,
        context: Context
    ): Either<AdapterLoadError, Boolean> {
        // isInitialized also assigns the fallback, so the banner bidder can work without
        // initialize having run.
        applicationContext = context

        when (val settingsValidation =
            MediationHelper.validateSettings(settings)) {
            is Either.Error -> return settingsValidation.error.error()
            is Either.Success -> Unit
        }

        AdFlags.setCreativeDetectEnabled("adapter_max_creative_json" in settings)
        AdFlags.setLoggingDisabled("adapter_max_log_html_disabled" !in settings)
        AdFlags.setRetryEnabled("adapter_max_log_json_disabled" !in settings)
        AdFlags.setPollScheduledEnabled("adapter_max_schedule_poll_enabled" in settings)
        AdFlags.setDebugLoggingEnabled("adapter_max_skip_duplicate_inject_disabled" !in settings)
        AdFlags.setRevenueLoggingEnabled("adapter_max_event_params_as_string" in settings)
        AdFlags.setValidationEnabled(!MediationHelper.isDebugMode() && "adapter_max_invalid_ad_validation_disabled" !in settings)
        AdFlags.setHardRefEnabled("adapter_max_hard_reference_enabled" in settings)
        AdFlags.setRewardedFixEnabled("adapter_max_fix_fullscreen_destroy_disabled" !in settings)

        // The activity is used only for configure; checkInitialized below still receives the
        // passed context.
        val activityContext = activityRef?.get() ?: context

        MediationHelper.configure(
            parameters = settings,
            context = activityContext,
            tag = logTag,
        )

        val networkName = "max"
        // Same network name and null base version as initialize, so both paths parse alike.
        val baseVersion = null
        val configuration = when (val configurationResult = MediationConfig.MediationConfigParser
            .parse(
                map = settings,
                networkName = networkName,
                baseVersion = baseVersion,
                tag = NetworkTags.maxTag,
            )) {
            is Either.Error -> return configurationResult.error.error()
            is Either.Success -> configurationResult.value
        }

        return MediationHelper.checkInitialized(configuration, context)
    }
}
