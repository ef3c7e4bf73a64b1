/*
 * Gives the SDK a single static entry point: ad formats, consent, event tracking and user
 * properties are exposed as properties, while startup, consent and user-property writes and the
 * debugging suite are forwarded to CaldeDexSdk. The ad-format, CMP and event-tracker objects come
 * from DIComponent through lazy delegates, so none is built until it is first read. The consent
 * and user-property setters log an info line in the CaldeDexAdsInit category before forwarding.
 * startWith logs both when it is called and when initialization reports back.
 */
package com.weldedor.android.caldedex.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.caldedex.core.api.EventTracker
import com.drabenex.caldedex.core.api.UserPropertiesService
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.ConsentInformation
import com.drabenex.caldedex.core.api.entities.InitResult
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.cmp.CMPProviderService
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.di.DIComponent
import com.weldedor.android.caldedex.core.internal.InitConfigMapper

@Suppress("TooManyFunctions")
object CaldeDexAds {
    /**
     * lazy's default synchronized mode means DIComponent builds each service at most once, on
     * first read, even when callers race.
     */
    private val interstitialAds by lazy(::resolveInterstitialAds)
    private val appOpenAds by lazy(::resolveAppOpenAds)
    private val rewardedAds by lazy(::resolveRewardedAds)
    private val bannerAds by lazy(::resolveBannerAds)
    private val nativeAds by lazy(::resolveNativeAds)
    private val cmpProviderService by lazy(::resolveCMPProviderService)
    private val eventTrackerService by lazy(::resolveEventTracker)
    /**
     * Unlike the lazy services above, this is resolved eagerly when CaldeDexAds is first
     * initialized.
     */
    @JvmField val UserProperties: UserPropertiesService = DIComponent.provideUserPropertiesService()

    /**
     * These getters read the lazy delegates, so the first access to, for example, interstitial
     * triggers DIComponent.provideInterstitialAds(), and later accesses return that same instance.
     */
    @JvmStatic val interstitial: InterstitialAds get() = interstitialAds
    @JvmStatic val appOpen: AppOpenAds get() = appOpenAds
    @JvmStatic val rewarded: RewardedAds get() = rewardedAds
    @JvmStatic val banner: BannerAds get() = bannerAds
    @JvmStatic val native: NativeAds get() = nativeAds
    @JvmStatic val CMPProvider: CMPProviderService get() = cmpProviderService
    /**
     * Not cached: this delegates to CaldeDexSdk on every read.
     */
    @JvmStatic val consentInformation: ConsentInformation get() = CaldeDexSdk.getConsentInformation()
    @JvmStatic val eventTracker: EventTracker get() = eventTrackerService

    /**
     * Get the user properties.
     *
     * @deprecated Use UserProperties.get() instead.
     */
    @Deprecated("Use UserProperties.get()", ReplaceWith("UserProperties.get()"))
    @JvmStatic
    val userProperties: UserProperties
        get() {
            // Reads through the same UserProperties service as the non-deprecated path, so both
            // return the same data.
            CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called deprecated #getUserProperties" }
            return UserProperties.get()
        }

    private fun resolveAppOpenAds(): AppOpenAds = DIComponent.provideAppOpenAds()

    private fun resolveInterstitialAds(): InterstitialAds = DIComponent.provideInterstitialAds()

    private fun resolveRewardedAds(): RewardedAds = DIComponent.provideRewardedAds()

    private fun resolveBannerAds(): BannerAds = DIComponent.provideBannerAds()

    private fun resolveNativeAds(): NativeAds = DIComponent.provideNativeAds()

    private fun resolveCMPProviderService(): CMPProviderService = DIComponent.provideCMPProviderService()

    private fun resolveEventTracker(): EventTracker = DIComponent.provideEventTracker()

    /**
     * Start caldeDex and execute a callback when initialization is completed.
     *
     * [Activity] to be used for the initialization.
     *
     * [String] key of your project.
     *
     * [InitSettings] configuration properties to be used for this initialization.
     *
     * ([InitResult]) -> Unit callback with the [InitResult] of the initialization.
     */
    @JvmStatic
    @JvmOverloads
    fun startWith(activity: Activity, appKey: String, settings: InitSettings = InitSettings(), then: (InitResult) -> Unit) {
        // The wrapped callback logs first and then calls then with the unchanged result. The log
        // maps settings through InitConfigMapper again for the test and verbose values it shows,
        // and adds " (override)" whenever DeveloperSettingsHelper.overrideTestMode is non-null.
        // @JvmOverloads also gives Java callers an overload without settings, which uses a fresh
        // InitSettings().
        CaldeDexSdk.initialize(activity, appKey, settings, { result ->
            CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Init finished, test:${InitConfigMapper.map(settings).test}, verbose: ${InitConfigMapper.map(settings).verbose} ${if (DeveloperSettingsHelper.overrideTestMode != null) " (override)" else ""}" }
            then(result)
        })
        // Written after initialize returns and shows the raw settings, so whether it comes before
        // or after the "Init finished" line depends on whether initialize calls back before
        // returning.
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #startWith, test:${settings.test}, verbose: ${settings.verbose}" }
    }

    /**
     * also returns the SDK's answer unchanged while reporting each check to HealthCheck under the
     * Simplified interface.
     */
    @JvmStatic
    fun isInitialized(): Boolean = CaldeDexSdk.isInitialized().also { HealthCheck.isInitializedChecked(SdkInterface.Simplified, it) }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #setConsentInformation" }
        CaldeDexSdk.setConsentInformation(consentInformation)
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        CaldeDexLogger.info(Category.CaldeDexAdsInit) { "Called #setUserProperties" }
        CaldeDexSdk.setUserProperties(userProperties)
    }
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        CaldeDexSdk.openDebuggingSuite(context)
    }
}
