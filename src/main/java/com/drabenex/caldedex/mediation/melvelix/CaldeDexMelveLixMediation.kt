/*
 * Connects the LevelPlay SDK to the mediation interfaces for initialization, ad adapter creation,
 * user id updates and adaptive banner sizing. Initialization and the init-status check both go to
 * MelveLixInitializer. That object holds the app key from the last successful init, so the status
 * check depends on an earlier initialize call. Each ad factory runs the same steps in the same
 * order. Only the adapter it builds, and the constructor arguments it passes, differ between
 * formats. Adaptive banner height comes straight from LevelPlayAdSize and is never cached.
 */
package com.drabenex.caldedex.mediation.melvelix

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.flatMap
import com.drabenex.caldedex.core.domain.core.map
import com.drabenex.caldedex.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterBannerSizeResolver
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterProperty
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.caldedex.core.domain.native_.NativeAdapter
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import melvelix.adapter.MelveLixBannerAdapter
import app.adapter.melvelix.MelveLixInterstitialAdapter
import adapter.melvelix.nativead.NativeMelveLixAdapter
import ads.melvelix.rewarded.MelveLixRewardedAdapter
import support.LevelPlayConsentStore
import java.lang.ref.WeakReference

/**
 * Init and status calls go to MelveLixInitializer. Every ad factory prepares consent and
 * refreshes the segment before building its adapter.
 */
internal class CaldeDexMelveLixMediation : ConfigurableMediationNetwork, MediationNetwork,
    MediationAdapterBannerSizeResolver {
    /**
     * Forwards the call unchanged, apart from swapping the order of activityReference and context
     * to match the initializer's signature.
     */
    override suspend fun initialize(
        payload: Map<String, Any?>,
        context: Context,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> = MelveLixInitializer.initialize(payload, activityReference, context)

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        payload: Map<String, Any?>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // This runs before the payload is parsed, so consent is prepared even when parsing fails
        // and no adapter is returned.
        LevelPlayConsentStore.prepare()
        // The lambda runs only when parsing succeeds. A parse error is returned as it is, with no
        // segment update and no adapter built.
        return MelveLixLoadParams.fromMap(payload).map { params ->
            MelveLixSegmentUpdater.updateSegment(params.userCustomProperties)
            // Only the banner factory passes the requested BannerSize. None of the four factories
            // uses activityReference.
            MelveLixBannerAdapter(application, bannerSize, params)
        }
    }

    override suspend fun createInterstitialAdapter(
        payload: Map<String, Any?>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        LevelPlayConsentStore.prepare()
        return MelveLixLoadParams.fromMap(payload).map { params ->
            MelveLixSegmentUpdater.updateSegment(params.userCustomProperties)
            MelveLixInterstitialAdapter(params)
        }
    }

    override suspend fun createRewardedAdapter(
        payload: Map<String, Any?>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        LevelPlayConsentStore.prepare()
        return MelveLixLoadParams.fromMap(payload).map { params ->
            MelveLixSegmentUpdater.updateSegment(params.userCustomProperties)
            MelveLixRewardedAdapter(params)
        }
    }

    override suspend fun createNativeAdapter(
        payload: Map<String, Any?>,
        application: Application,
        activityReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, NativeAdapter> {
        LevelPlayConsentStore.prepare()
        return MelveLixLoadParams.fromMap(payload).map { params ->
            MelveLixSegmentUpdater.updateSegment(params.userCustomProperties)
            NativeMelveLixAdapter(application, params)
        }
    }

    /**
     * Returns the parse error if init params cannot be read. Otherwise it returns the
     * initializer's result: false before any successful init, true for the same app key, and a
     * ReInitialization error for a different one.
     */
    override suspend fun isInitialized(
        payload: Map<String, Any?>,
        context: Context,
    ): Either<AdapterLoadError, Boolean> =
        MelveLixInitParams.fromMap(payload).flatMap(MelveLixInitializer::isInitialized)

    // createAppOpenAdapter is left to the interface's default implementation.

    override fun update(configuration: MediationAdapterConfiguration) {
        // Only an Updated property is acted on. Any other property state leaves the SDK's user id
        // as it is.
        if (configuration.userId is MediationAdapterProperty.Updated<*>) {
            // The generic type is erased at runtime, so the value can only be cast to String?
            // unchecked.
            @Suppress("UNCHECKED_CAST")
            val userId = (configuration.userId as MediationAdapterProperty.Updated<String?>).value
            // A null or empty id is ignored, so clearing the user id never resets the id already
            // set in the SDK.
            if (!userId.isNullOrEmpty()) MelveLixInitializer.updateUserId(userId)
        }
    }

    override fun calculateAdaptiveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int? {
        // With no maxWidthDp the SDK derives the width from the context alone. Otherwise
        // maxWidthDp is passed as the width.
        val adSize = if (maxWidthDp == null) {
            com.unity3d.mediation.LevelPlayAdSize.createAdaptiveAdSize(context)
        } else {
            com.unity3d.mediation.LevelPlayAdSize.createAdaptiveAdSize(context, maxWidthDp)
        }
        // The height is null when the SDK returns no size. screenWidthDp is only logged and plays
        // no part in the result.
        val height = adSize?.height
        CaldeDexLogger.info(Category.melveLixCategory()) {
            "calculateAdaptiveHeight: maxWidthDp=$maxWidthDp, screenWidthDp=$screenWidthDp, height=$height"
        }
        return height
    }
}
