/*
 * Initializes the LevelPlay SDK and tracks which app key it was initialized with. initialize
 * parses the payload, then initMelveLix continues only if IronSourceSdkInitChecker succeeds. It
 * applies runtime settings and consent, resets impression data and optionally turns on the test
 * suite. It then suspends in wrapCallback until LevelPlay's listener resumes it with success or
 * failure. initializedAppKey is the only state shared between these steps. It is written only by
 * the success callback and read by isInitialized.
 */
package com.drabenex.caldedex.mediation.melvelix

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.flatMap
import com.drabenex.caldedex.core.domain.core.map
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.SafeContinuation
import com.drabenex.caldedex.core.utils.wrapCallback
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.ironsource.IronSourceSdkInitChecker
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import support.AdaptersDisabler
import support.LevelPlayConsentStore
import java.lang.ref.WeakReference

internal object MelveLixInitializer {
    /**
     * Never cleared, so after one success isInitialized never again reports false.
     */
    private var initializedAppKey: String? = null

    suspend fun initialize(
        payload: Map<String, Any?>,
        activityReference: WeakReference<Activity>,
        context: Context,
    ): Either<AdapterLoadError, Unit> {
        return MelveLixInitParams.fromMap(payload)
            .flatMap { initParams -> initMelveLix(initParams, activityReference, context) }
    }

    fun isInitialized(initParams: MelveLixInitParams): Either<AdapterLoadError, Boolean> {
        // Example: with stored key "A" and requested key "B" the result is a ReInitialization
        // error. With "A" and "A" it is success(true), and with no stored key it is
        // success(false).
        val isReinit = initializedAppKey
            ?.takeIf { it != initParams.appKey }
            ?.let { AdapterLoadError.ReInitialization }

        return when {
            isReinit != null -> error(isReinit)
            initializedAppKey != null -> success(true)
            else -> success(false)
        }
    }

    private suspend fun initMelveLix(
        params: MelveLixInitParams,
        activityReference: WeakReference<Activity>,
        context: Context,
    ): Either<AdapterLoadError, Unit> = IronSourceSdkInitChecker.checkInit(MelveLixInitializer::class.java).flatMap {
        // The whole params object is logged at info level.
        CaldeDexLogger.info(debugCategory) { "Initializing SDK with params: $params" }
        MelveLixRuntimeSettings.apply(params, context)
        LevelPlayConsentStore.setConsent(params.consent)
        MelveLixImpressionDataHandler.reset()
        // Runs after MelveLixRuntimeSettings.apply, since it reads integrationTestSuiteEnabled
        // from those settings.
        validateTestSuite(context)
        // Suspends here until the LevelPlay init listener resumes the continuation.
        val initialized: Either<AdapterLoadError, Unit> = initAndAwait(context, params, activityReference)
        // The segment is pushed only after a successful init. An init failure is passed through
        // unchanged.
        initialized.map {
            MelveLixSegmentUpdater.updateSegment(params.userCustomProperties)
        }
    }

    /**
     * Adapters are disabled inside the callback block before LevelPlay.init is called, so the
     * exclusions are in place when the SDK starts.
     */
    private suspend fun initAndAwait(
        context: Context,
        params: MelveLixInitParams,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> = wrapCallback { updateContinuation ->
        disableAdapters(params)

        // Prefers a live Activity and falls back to the plain Context if the reference has been
        // cleared.
        val activity = activityReference.get()
        val id = activity ?: context
        callMelveLixInit(id, params.appKey, params.userId, updateContinuation)
    }

    private fun callMelveLixInit(context: Context, appKey: String, userId: String?, continuation: SafeContinuation<Either<AdapterLoadError, Unit>>) {
        // Captured before init so the success callback can measure how long initialization took.
        val started: Long = SystemClock.elapsedRealtime()
        val builder = LevelPlayInitRequest.Builder(appKey)
        if (userId != null) {
            // The dynamic user id is set globally and is also attached to the init request.
            LevelPlay.setDynamicUserId(userId)
            builder.withUserId(userId)
        }
        LevelPlay.init(context, builder.build(), object : LevelPlayInitListener {
            override fun onInitFailed(error: LevelPlayInitError) {
                CaldeDexLogger.error(Category.melveLixCategory()) { "LevelPlay SDK failed to initialize: $error" }
                // Every LevelPlayInitError becomes the generic Initialization error, and
                // initializedAppKey stays unchanged.
                continuation.resume(error(AdapterLoadError.Initialization))
            }

            override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                // Stored before resuming, so an isInitialized call made after initialize returns
                // already sees the key.
                initializedAppKey = appKey
                logInitLatency(started)
                CaldeDexLogger.info(Category.melveLixCategory()) { "LevelPlay SDK initialized with appKey: $appKey" }
                continuation.resume(success(Unit))
            }
        })
    }

    private fun logInitLatency(startElapsedRealtime: Long) {
        val endElapsedRealtime: Long = SystemClock.elapsedRealtime()
        // elapsedRealtime is monotonic milliseconds. A start of 1000 and an end of 1350 gives 350.
        val initLatency = endElapsedRealtime - startElapsedRealtime
        CaldeDexLogger.info(metricsCategory) { "{\"mediator\":\"LevelPlay\",\"init_latency\":$initLatency}" }
    }

    private fun validateTestSuite(context: Context) {
        // Reads the flag set by MelveLixRuntimeSettings.apply, which is why this runs after that
        // call.
        if (MelveLixRuntimeSettings.integrationTestSuiteEnabled) {
            LevelPlay.validateIntegration(context)
            LevelPlay.setMetaData("is_test_suite", "enable")
        }
    }

    private fun disableAdapters(params: MelveLixInitParams) {
        // Both conditions must hold. A null list skips disabling even when disabling is allowed.
        if (params.adaptersCanBeDisabled && params.adaptersDisabled != null) {
            CaldeDexLogger.debug(Category.melveLixCategory()) { "disabling adapters: ${params.adaptersDisabled}" }
            AdaptersDisabler.disable(params.adaptersDisabled)
        }
    }

    /**
     * Changes only the SDK's dynamic user id and leaves initializedAppKey untouched.
     */
    fun updateUserId(userId: String) {
        CaldeDexLogger.debug(debugCategory) { "Updating user id to: $userId" }
        LevelPlay.setDynamicUserId(userId)
    }
}
