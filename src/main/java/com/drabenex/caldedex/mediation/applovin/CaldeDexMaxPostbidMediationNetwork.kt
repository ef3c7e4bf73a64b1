/*
 * Connects the AppLovin MAX SDK to the app's mediation interfaces: it loads and initializes the
 * SDK, reports whether it is ready, builds app-open, banner, interstitial, native and rewarded
 * adapters, forwards app events and user-id updates, and works out adaptive banner heights. Each
 * create method stores the given activity in a shared weak reference, configures the helper,
 * parses the configuration map into PostbidParams and wraps the result in the matching adapter, so
 * a parse error comes back unchanged as an Either error. The shared activity reference is read by
 * trackEvent, update and the native adapter, so events and user ids are skipped until a call has
 * stored a live activity. The global AdFlags are recomputed from key presence on every initialize
 * and isInitialized call.
 */
package com.drabenex.caldedex.mediation.applovin

import applovin.adapter.AppOpenAdHolder
import applovin.adapter.MaxAppOpenAdapter
import applovin.adapter.MaxBannerAdapter
import applovin.adapter.MaxInterstitialAdapter
import applovin.adapter.MaxSdkLoader
import applovin.adapter.AdFlags
import applovin.adapter.AdapterConfigParser
import applovin.adapter.ApplovinRewardedAdapter
import applovin.adapter.BannerAdapterState
import applovin.adapter.ExpirableRewardedAdapter
import applovin.adapter.InterstitialAdapter2
import applovin.adapter.MediationConfig
import applovin.adapter.MediationHelper
import applovin.adapter.NativeAdapter
import applovin.adapter.NetworkTags
import applovin.adapter.PostbidParams

import android.app.Activity
import android.app.Application
import android.content.Context

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.flatMap
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterBannerSizeResolver
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterEventTracker
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterProperty
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.DebuggingSuiteSupport
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.applovin.max.aps.MaxMediationAPS

import java.lang.ref.WeakReference

/**
 * Holds no instance state, so every instance reads and writes the same companion activity
 * reference and the same global flags.
 */
open class CaldeDexMaxPostbidMediationNetwork : ConfigurableMediationNetwork, MediationNetwork,
    MediationAdapterEventTracker, MediationAdapterBannerSizeResolver, DebuggingSuiteSupport {
    companion object {
        private val logTag = NetworkTags.maxPobTag
        /**
         * Shared by all instances and overwritten by each create method and initialize, so the
         * most recent caller's activity wins. Being weak, it can become empty once that activity
         * is collected.
         */
        private var activityRef: WeakReference<Activity>? = null

        // Prefers the last known activity over the given context
        private fun resolveContext(context: Context): Context = activityRef?.get() ?: context
    }

    /**
     * Returns the SDK's adaptive banner height for the context. screenWidthDp only appears in the
     * log and never affects the result.
     */
    override fun calculateAdaptiveHeight(
        context: Context,
        screenWidthDp: Int,
        maxWidthDp: Int?
    ): Int? {
        // A given maxWidthDp is passed to the width-specific overload. A null maxWidthDp falls
        // through the elvis to the overload that takes only the context.
        val height = maxWidthDp?.let {
            MaxAdFormat.BANNER.getAdaptiveSize(it, context)
        } ?: MaxAdFormat.BANNER.getAdaptiveSize(context)
        CaldeDexLogger.info(logTag) { "calculateAdaptiveHeight: maxWidthDp=$maxWidthDp, screenWidthDp=$screenWidthDp, height=${height.height}" }
        return height.height
    }

    override suspend fun createAppOpenAdapter(
        configurations: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, MaxAppOpenAdapter> {
        // Replaces the shared reference before configuring, so later events and user-id updates
        // target this activity.
        activityRef = activity
        // Falls back to the application when the activity has already been collected.
        val resolvedContext = activityRef?.get() ?: application
        MediationHelper.configure(configurations, resolvedContext, logTag)
        // flatMap runs only on a successful parse, so a parse failure returns its own error and no
        // adapter is built.
        return AdapterConfigParser.parseConfig(configurations)
            .flatMap { parsedConfig ->
                success(
                    MaxAppOpenAdapter(
                        AppOpenAdHolder(
                            parsedConfig.adUnitId,
                            logTag,
                            loadApsExtras(parsedConfig),
                            MediationConfig.getAutoRetryDisabled(),
                            parsedConfig.loadExtraParams
                        )
                    )
                )
            }
    }

    override suspend fun createBannerAdapter(
        adSize: BannerSize,
        configurations: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, MaxBannerAdapter> {
        // The banner state below receives the application as its context, not the resolved
        // activity.
        activityRef = activity
        val resolvedContext = activityRef?.get() ?: application
        MediationHelper.configure(configurations, resolvedContext, logTag)
        return AdapterConfigParser.parseConfig(configurations)
            .flatMap { parsedConfig ->
                success(
                    MaxBannerAdapter(
                        BannerAdapterState(
                            adUnit = parsedConfig.adUnitId,
                            adSpace = parsedConfig.adSpace,
                            adSize = adSize,
                            logTag = logTag,
                            extras = loadApsExtras(parsedConfig),
                            enableAdRefresh = parsedConfig.maxEnableAutorefresh,
                            enableAdRefreshModify = parsedConfig.fixAutoRefresh,
                            disableRetry = MediationConfig.getAutoRetryDisabled(),
                            context = application,
                            loadParams = parsedConfig.loadExtraParams
                        )

                    )
                )
            }
    }

    override suspend fun createInterstitialAdapter(
        configurations: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, MaxInterstitialAdapter> {
        activityRef = activity
        val resolvedContext = activityRef?.get() ?: application
        MediationHelper.configure(configurations, resolvedContext, logTag)
        return AdapterConfigParser.parseConfig(configurations)
            .flatMap { parsedConfig ->
                success(
                    MaxInterstitialAdapter(
                        InterstitialAdapter2(
                            parsedConfig.adUnitId,
                            logTag,
                            loadApsExtras(parsedConfig),
                            MediationConfig.getAutoRetryDisabled(),
                            parsedConfig.loadExtraParams
                        )
                    )
                )
            }
    }

    override suspend fun createNativeAdapter(
        configurations: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, NativeAdapter> {
        activityRef = activity
        val resolvedContext = activityRef?.get() ?: application
        MediationHelper.configure(configurations, resolvedContext, logTag)
        // Unlike the other formats, the native adapter gets no APS extras.
        return AdapterConfigParser.parseConfig(configurations)
            .flatMap { parsedConfig ->
                success(
                    NativeAdapter(
                        adUnit = parsedConfig.adUnitId,
                        context = resolveContext(application),
                        logTag = logTag,
                        disableRetry = MediationConfig.getAutoRetryDisabled(),
                        loadParams = parsedConfig.loadExtraParams
                    )
                )
            }
    }

    override suspend fun createRewardedAdapter(
        configurations: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, ExpirableRewardedAdapter> {
        activityRef = activity
        val resolvedContext = activityRef?.get() ?: application
        MediationHelper.configure(configurations, resolvedContext, logTag)
        return AdapterConfigParser.parseConfig(configurations)
            .flatMap { parsedConfig ->
                success(
                    ExpirableRewardedAdapter(
                        ApplovinRewardedAdapter(
                            parsedConfig.adUnitId,
                            logTag,
                            loadApsExtras(parsedConfig),
                            MediationConfig.getAutoRetryDisabled(),
                            parsedConfig.loadExtraParams
                        )
                    )
                )
            }
    }

    override suspend fun initialize(
        configurations: Map<String, Any?>,
        context: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Parsing happens before validation, and the SDK loader runs on any successful parse, even
        // when validation later rejects the settings.
        val sdkConfig = MediationConfig.MediationConfigParser.parse(configurations, "max", null, NetworkTags.maxTag)
        if (sdkConfig is Either.Success) {
            // Loads with the class loader of the passed context.
            MaxSdkLoader.load(context.classLoader, sdkConfig.value)
        }
        val flagsResult = MediationHelper.validateSettings(configurations)
        // On a validation error the method returns before the activity reference or flags are
        // touched.
        if (flagsResult is Either.Error) {
            return error(flagsResult.error)
        }
        // Stored only after validation passes, unlike the create methods, which store it
        // unconditionally.
        activityRef = activity
        applyAdFlags(configurations)
        // A parse error returns here, after the flags have already been applied, so the flags
        // change even though initialization fails.
        val config = when (sdkConfig) {
            is Either.Error -> return error(sdkConfig.error)
            is Either.Success -> sdkConfig.value
        }
        // Suspends until the helper reports initialization, preferring the stored activity over
        // the passed context.
        MediationHelper.awaitInitialization(resolveContext(context), config)
        return success(Unit)
    }

    /**
     * Asks the SDK singleton for this context directly, without reading the configuration or
     * changing any flags.
     */
    override fun isBaseSdkInitialized(context: Context): Boolean =
        AppLovinSdk.getInstance(context).isInitialized

    override suspend fun isInitialized(
        configurations: Map<String, Any?>,
        context: Context
    ): Either<AdapterLoadError, Boolean> {
        val flagsResult = MediationHelper.validateSettings(configurations)
        if (flagsResult is Either.Error) {
            return error(flagsResult.error)
        }
        // This check also rewrites the global flags and reconfigures the helper, so calling it is
        // not free of side effects.
        applyAdFlags(configurations)
        MediationHelper.configure(configurations, resolveContext(context), logTag)
        // A parse error is returned as is. Otherwise the raw context, not the resolved one, goes
        // to checkInitialized.
        return MediationConfig.MediationConfigParser.parse(configurations, "max", null, NetworkTags.maxTag)
            .flatMap { sdkConfig ->
                MediationHelper.checkInitialized(sdkConfig, context)
            }
    }

    override fun trackEvent(event: AppEvent) {
        // Only the stored activity is used, with no application fallback, so events are dropped
        // whenever the reference is empty or collected.
        val resolvedContext = activityRef?.get()
        if (resolvedContext != null) {
            MediationHelper.trackAppEvent(event, resolvedContext)
        } else {
            CaldeDexLogger.warning(logTag) { "Skipping app event tracking because no context is available for event: ${event.name}" }
        }
    }

    override fun update(configurations: MediationAdapterConfiguration) {
        CaldeDexLogger.debug(logTag) { "$this update configuration: $configurations" }
        // Only an Updated property is acted on, and any other state of userId leaves the SDK
        // untouched.
        if (configurations.userId is MediationAdapterProperty.Updated<*>) {
            val userId = configurations.userId as MediationAdapterProperty.Updated<*>
            val userIdValue = userId.value as String?
            if (!userIdValue.isNullOrEmpty()) {
                activityRef?.get()?.let {
                    MediationHelper.setUserId(it, userIdValue)
                }
            }
        }
    }

    // Reads the adapter feature flags from the configuration keys
    private fun applyAdFlags(configurations: Map<String, Any?>) {
        // Each flag depends only on whether a key is present, never on its value. For example, an
        // empty map gives creative detect false, logging disabled true, retry true, poll false,
        // debug logging true and revenue logging false.
        AdFlags.setCreativeDetectEnabled(configurations.containsKey("adapter_max_creative_json"))
        AdFlags.setLoggingDisabled(!configurations.containsKey("adapter_max_log_html_disabled"))
        AdFlags.setRetryEnabled(!configurations.containsKey("adapter_max_log_json_disabled"))
        AdFlags.setPollScheduledEnabled(configurations.containsKey("adapter_max_schedule_poll_enabled"))
        AdFlags.setDebugLoggingEnabled(!configurations.containsKey("adapter_max_skip_duplicate_inject_disabled"))
        AdFlags.setRevenueLoggingEnabled(configurations.containsKey("adapter_max_event_params_as_string"))
        // Validation is enabled only when debug mode is off and the disabling key is absent. In
        // debug mode it stays off whatever the map holds.
        AdFlags.setValidationEnabled(!MediationHelper.isDebugMode() &&
            !configurations.containsKey("adapter_max_invalid_ad_validation_disabled"))
        // Unlike most flags here, hard references and rewarded fixes are driven by opposite key
        // senses: the first by presence, the second by absence.
        AdFlags.setHardRefEnabled(configurations.containsKey("adapter_max_hard_reference_enabled"))
        AdFlags.setRewardedFixEnabled(!configurations.containsKey("adapter_max_fix_fullscreen_destroy_disabled"))
    }

    private fun loadApsExtras(parsedConfig: PostbidParams): Map<String, Any?> {
        // Load eventual APS extras if present
        val slotId = parsedConfig.apsSlotId ?: return emptyMap()
        // If MaxMediationAPS has no response for the slot, the extras are also empty. Otherwise
        // the returned pair becomes a single-entry map, first element as key and second as value.
        val pair = MaxMediationAPS.popResponseFor(slotId) ?: return emptyMap()
        return mapOf(pair.first to pair.second)
    }
}
