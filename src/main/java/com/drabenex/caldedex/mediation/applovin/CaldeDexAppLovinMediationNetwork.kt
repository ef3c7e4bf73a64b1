package com.drabenex.caldedex.mediation.applovin

import applovin.adapter.AppLovinInterstitialAdapter
import applovin.adapter.AppLovinRewardedAdapter
import applovin.adapter.BannerAdapter2
import applovin.adapter.MediationConfig
import applovin.adapter.MediationHelper
import applovin.adapter.NetworkTags
import applovin.adapter.ZoneId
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
import java.lang.ref.WeakReference

/**
 * Each create method configures the helper first, then needs a "zone_id" entry. An absent key
 * yields InvalidConfiguration. A non-String value makes the `as String?` cast throw instead.
 */
internal class CaldeDexAppLovinMediationNetwork : MediationNetwork, DebuggingSuiteSupport {

    override suspend fun createBannerAdapter(
        size: BannerSize,
        settings: Map<String, Any?>,
        applicationContext: Application,
        hostActivity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> {
        // This runs before the zone check, so the helper is configured even when creation then
        // fails with InvalidConfiguration.
        MediationHelper.configure(
            parameters = settings,
            context = applicationContext,
            tag = NetworkTags.applovinTag,
        )

        val zoneId = when (val zoneIdResult = (settings["zone_id"] as String?)
            ?.let { ZoneId(it).success() }
            ?: AdapterLoadError.InvalidConfiguration.error()) {
            is Either.Error -> return zoneIdResult.error.error()
            is Either.Success -> zoneIdResult.value
        }

        return BannerAdapter2(zoneId, size).success()
    }

    override suspend fun createInterstitialAdapter(
        settings: Map<String, Any?>,
        applicationContext: Application,
        hostActivity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> {
        MediationHelper.configure(
            parameters = settings,
            context = applicationContext,
            tag = NetworkTags.applovinTag,
        )

        val zoneId = when (val zoneIdResult = (settings["zone_id"] as String?)
            ?.let { ZoneId(it).success() }
            ?: AdapterLoadError.InvalidConfiguration.error()) {
            is Either.Error -> return zoneIdResult.error.error()
            is Either.Success -> zoneIdResult.value
        }

        return AppLovinInterstitialAdapter(applicationContext, zoneId).success()
    }

    override suspend fun createRewardedAdapter(
        settings: Map<String, Any?>,
        applicationContext: Application,
        hostActivity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> {
        MediationHelper.configure(
            parameters = settings,
            context = applicationContext,
            tag = NetworkTags.applovinTag,
        )

        val zoneId = when (val zoneIdResult = (settings["zone_id"] as String?)
            ?.let { ZoneId(it).success() }
            ?: AdapterLoadError.InvalidConfiguration.error()) {
            is Either.Error -> return zoneIdResult.error.error()
            is Either.Success -> zoneIdResult.value
        }

        return AppLovinRewardedAdapter(zoneId).success()
    }

    override suspend fun initialize(
        settings: Map<String, Any?>,
        context: Context,
        hostActivity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Validation runs before parsing, and its error is returned unchanged, so parsing never
        // sees rejected settings.
        when (val settingsValidation = MediationHelper.validateSettings(settings)) {
            is Either.Error -> return settingsValidation.error.error()
            is Either.Success -> Unit
        }

        // A missing "mediation_name" is not caught here; toString() on null gives the text "null".
        val networkName = settings["mediation_name"].toString()
        // Must match the literal in isInitialized so both paths parse the same configuration.
        val baseVersion = "13.6.4.0"
        val configuration = when (val configurationResult = MediationConfig.MediationConfigParser
            .parse(
                map = settings,
                networkName = networkName,
                baseVersion = baseVersion,
                tag = NetworkTags.applovinTag,
            )) {
            is Either.Error -> return configurationResult.error.error()
            is Either.Success -> configurationResult.value
        }

        // Suspends until the helper finishes. Its result is not inspected, so reaching here always
        // returns success.
        MediationHelper.awaitInitialization(context, configuration)

        return Unit.success()
    }

    /**
     * Reads the shared SDK instance for this context, independent of any settings.
     */
    override fun isBaseSdkInitialized(context: Context) = AppLovinSdk.getInstance(context).isInitialized

    override suspend fun isInitialized(
        settings: Map<String, Any?>,
        context: Context,
    ): Either<AdapterLoadError, Boolean> {
        when (val settingsValidation = MediationHelper.validateSettings(settings)) {
            is Either.Error -> return settingsValidation.error.error()
            is Either.Success -> Unit
        }

        // Unlike initialize, this path configures the helper before parsing.
        MediationHelper.configure(
            parameters = settings,
            context = context,
            tag = NetworkTags.applovinTag,
        )

        val networkName = settings["mediation_name"].toString()
        val baseVersion = "13.6.4.0"
        val configuration = when (val configurationResult = MediationConfig.MediationConfigParser
            .parse(
                map = settings,
                networkName = networkName,
                baseVersion = baseVersion,
                tag = NetworkTags.applovinTag,
            )) {
            is Either.Error -> return configurationResult.error.error()
            is Either.Success -> configurationResult.value
        }

        // Validation and parse failures come back as Either.Error, not as false; only the helper
        // decides the boolean.
        return MediationHelper.checkInitialized(configuration, context)
    }
}
