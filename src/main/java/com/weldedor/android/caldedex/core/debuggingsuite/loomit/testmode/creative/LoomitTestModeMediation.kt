/*
 * Provides a simulated mediation network for test mode, where initialization and adapter creation
 * are driven by configuration maps rather than a real ad SDK. initialize parses TestInitParams,
 * can fail on request, waits a configured time and then sets a shared initialized flag that
 * isInitialized reports. Each create method parses TestLoadParams from its own configuration map
 * and wraps the result, with the application, in a test adapter for the requested format. Parse
 * errors are returned as Either.Error. Adapter creation does not read the initialized flag, so no
 * call order is enforced here.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.caldedex.core.domain.appopen.AppOpenAdapter
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.native_.NativeAdapter
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestAppOpenAdapter
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestFullScreenAdapter
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline.TestBannerAdapter
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline.TestNativeAdapter
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay

internal class LoomitTestModeMediation : MediationNetwork {

    /**
     * Set only by a successful initialize and never cleared in this class, so a later failing
     * initialize leaves an earlier true in place.
     */
    private var initialized = false

    override suspend fun initialize(
        configurationParams: Map<String, Any?>,
        context: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // createFrom reads both keys through toString, so a missing init_failed becomes false and
        // a missing or non-numeric init_time becomes 0. For example, init_failed "false" with
        // init_time "1500" parses to a 1500 ms wait.
        val params = when (val result = TestInitParams.createFrom(configurationParams)) {
            is Either.Error -> return result.error.error()
            is Either.Success -> result.value
        }
        // This returns before the delay, so a simulated failure is reported at once and the flag
        // keeps whatever value it had.
        if (params.initFailed) return AdapterLoadError.Initialization.error()
        // The delay suspends rather than blocks, and a cancelled caller stops here without the
        // flag being set.
        delay(params.initTime)
        initialized = true
        return Unit.success()
    }

    override suspend fun isInitialized(
        configurationParams: Map<String, Any?>,
        context: Context,
    ): Either<AdapterLoadError, Boolean> {
        // The configuration and context are ignored; only the result of earlier initialize calls
        // matters.
        return initialized.success()
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        configurationParams: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Load settings are parsed separately for each adapter, so each banner can simulate its
        // own behaviour. The bannerSize is passed through unchanged to the adapter.
        return when (val result = TestLoadParams.createFrom(configurationParams as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                TestBannerAdapter(
                    loadParams = result.value,
                    application = application,
                    bannerSize = bannerSize,
                ).success()
            }
        }
    }

    override suspend fun createInterstitialAdapter(
        configurationParams: Map<String, Any?>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return when (val result = TestLoadParams.createFrom(configurationParams as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                // Interstitial and rewarded both use TestFullScreenAdapter and differ only in the
                // AdType passed here.
                TestFullScreenAdapter(
                    result.value,
                    application,
                    AdType.INTERSTITIAL,
                ).success()
            }
        }
    }

    override suspend fun createRewardedAdapter(
        configurationParams: Map<String, Any?>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        return when (val result = TestLoadParams.createFrom(configurationParams as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                TestFullScreenAdapter(
                    result.value,
                    application,
                    AdType.REWARDED,
                ).success()
            }
        }
    }

    override suspend fun createAppOpenAdapter(
        configurationParams: Map<String, Any?>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> {
        return when (val result = TestLoadParams.createFrom(configurationParams as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                // App-open has its own adapter class but receives the same kind of parsed load
                // parameters as the other full-screen formats.
                TestAppOpenAdapter(
                    result.value,
                    application,
                    AdType.APP_OPEN,
                ).success()
            }
        }
    }

    override suspend fun createNativeAdapter(
        configurationParams: Map<String, Any?>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, NativeAdapter> {
        return when (val result = TestLoadParams.createFrom(configurationParams as? Map<String, String> ?: emptyMap())) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                // Native adapters, like banners, are built without an AdType argument.
                TestNativeAdapter(
                    result.value,
                    application,
                ).success()
            }
        }
    }
}
