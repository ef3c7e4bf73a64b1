/*
 * Initializes the IronSource ads SDK and records the config that initialized it, so later requests
 * can be checked against it. initialize runs IronSourceSdkInitChecker and parses the params into
 * an IronSourceConfig, stopping early on either error. It then sets the mediation type, builds an
 * InitRequest for banner, interstitial and rewarded formats, and registers the demand-only
 * routers. After that it suspends until InitCallback reports the SDK result. Only a successful
 * init stores the config in initParams, which canInitialize and getInitParams read afterwards, so
 * that field is state shared between the SDK callback and later callers.
 */
package com.drabenex.caldedex.mediation.ironsource.init

import android.content.Context
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.SafeContinuation
import com.drabenex.caldedex.core.utils.wrapCallback
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.ironsource.IronSourceConfig
import com.drabenex.caldedex.mediation.ironsource.IronSourceSdkInitChecker
import com.drabenex.caldedex.mediation.ironsource.InterstitialEventRouter
import com.drabenex.caldedex.mediation.ironsource.RewardedEventRouter
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.InitListener
import com.unity3d.ironsourceads.InitRequest
import com.unity3d.ironsourceads.IronSourceAds
import com.unity3d.ironsourceads.IronSourceAds.AdFormat
import com.unity3d.ironsourceads.LogLevel

internal class IronSourceInitializer {

    /**
     * Stays null until an init succeeds, and is then replaced on each later successful init.
     */
    private var initParams: IronSourceConfig? = null

    fun getInitParams() = initParams

    private fun setInitParams(config: IronSourceConfig) {
        initParams = config
    }

    private fun adFormats(): List<AdFormat> {
        return listOf(AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED)
    }

    private fun toLogLevel(config: IronSourceConfig): LogLevel {
        return if (config.verbose) LogLevel.VERBOSE else LogLevel.NONE
    }

    /**
     * The result is success(false) when nothing is stored and success(true) when the stored app
     * key equals the new one. For example, stored key A with new key A makes takeUnless return
     * null, so the check is compatible and gives success(true). Stored key A with new key B
     * returns the stored config, so the check is incompatible and gives ReInitialization.
     */
    private fun checkReInitialization(config: IronSourceConfig): Either<AdapterLoadError, Boolean> {
        // Only a previous initialization with a different app key is incompatible
        val isCompatible = initParams?.takeUnless { it.appKey == config.appKey } == null

        return when {
            isCompatible -> success(initParams != null)
            else -> error(AdapterLoadError.ReInitialization)
        }
    }

    /**
     * Returns success only after the SDK reports onInitSuccess. Checker and parse errors return
     * before any SDK call is made, and this method does not consult the stored initParams.
     */
    suspend fun initialize(params: Map<String, Any?>?, context: Context): Either<AdapterLoadError, Unit> {
        when (val initCheck = IronSourceSdkInitChecker.checkInit(IronSourceInitializer::class.java)) {
            is Either.Error -> return error(initCheck.error)
            is Either.Success -> Unit
        }

        val config = when (val parsed = IronSourceConfig.parse(context, params)) {
            is Either.Error -> return error(parsed.error)
            is Either.Success -> parsed.value
        }
        InitParamsValidator.validate(config)

        IronSource.setMediationType(config.mediationName)

        val initRequest = InitRequest.Builder(config.appKey)
            .withLegacyAdFormats(adFormats())
            .withLogLevel(toLogLevel(config))
            .build()

        // The routers are set on the IronSource singleton before init starts, so they are already
        // in place for any demand-only interstitial or rewarded activity that follows.
        IronSource.setISDemandOnlyInterstitialListener(InterstitialEventRouter)
        IronSource.setISDemandOnlyRewardedVideoListener(RewardedEventRouter)

        // wrapCallback passes initSdk a SafeContinuation, and the coroutine stays suspended until
        // InitCallback resumes it with a success or an Initialization error.
        return wrapCallback {
            initSdk(context, initRequest, this@IronSourceInitializer, config, it)
        }
    }

    /**
     * Unlike initialize, this requires non-null params and makes no SDK calls; it only parses the
     * params and compares them with the stored config.
     */
    fun canInitialize(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, Boolean> =
        when (val parsed = IronSourceConfig.parse(context, params)) {
            is Either.Error -> error(parsed.error)
            is Either.Success -> checkReInitialization(parsed.value)
        }

    companion object {
        /**
         * Lives in the companion, so the callback holds an explicit reference to the initializer
         * instead of an implicit outer instance.
         */
        private fun initSdk(
            context: Context,
            initRequest: InitRequest,
            initializer: IronSourceInitializer,
            config: IronSourceConfig,
            continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        ) {
            IronSourceAds.init(context, initRequest, InitCallback(initializer, config, continuation))
        }

        /**
         * Called only from onInitSuccess, so a failed init leaves any earlier stored config
         * untouched.
         */
        private fun commitInitParams(initializer: IronSourceInitializer, config: IronSourceConfig) {
            initializer.setInitParams(config)
        }

        /**
         * Carries the exact config used for this init, so the config that is stored is always the
         * one whose init succeeded.
         */
        private class InitCallback(
            private val initializer: IronSourceInitializer,
            private val config: IronSourceConfig,
            private val continuation: SafeContinuation<Either<AdapterLoadError, Unit>>,
        ) : InitListener {

            private companion object {
                fun successMessage() = "IronSource SDK init success"

                fun failureMessage(e: IronSourceError) = "IronSource SDK init failed: $e"
            }

            /**
             * Every IronSourceError becomes AdapterLoadError.Initialization; the detailed error
             * survives only in the log.
             */
            override fun onInitFailed(error: IronSourceError) {
                CaldeDexLogger.error(Category.ironSource) { failureMessage(error) }
                continuation.resume(error(AdapterLoadError.Initialization))
            }

            override fun onInitSuccess() {
                CaldeDexLogger.info(Category.ironSource) { successMessage() }

                // The config is committed before the coroutine resumes, so code running after
                // initialize returns already sees it through getInitParams and canInitialize.
                commitInitParams(initializer, config)
                continuation.resume(success(Unit))
            }
        }
    }
}
