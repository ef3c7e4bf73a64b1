/*
 * Each factory suspends and returns Either: an AdapterLoadError when no adapter can be made,
 * otherwise a Loadable for the caller to load. Banner, interstitial and rewarded have no default,
 * so every network implements them; app-open and native fail unless overridden.
 */
package com.drabenex.caldedex.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/**
 * A network that, once initialized, makes the adapters that load its ads, one per format. params
 * are the instance's server settings with the consent keys added.
 */
interface MediationNetwork : InitializableNetwork {
    /**
     * The only factory given the requested banner size, alongside the same params, application and
     * activity the others take.
     */
    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>

    /**
     * The activity is held weakly, so it may already be cleared when an adapter reads it.
     */
    suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>

    suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>

    /**
     * Returns the UnsupportedType error without using its arguments unless a network overrides it.
     */
    suspend fun createAppOpenAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> = error(AdapterLoadError.UnsupportedType)

    suspend fun createNativeAdapter(
        params: Map<String, Any?>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable> = error(AdapterLoadError.UnsupportedType)
}
