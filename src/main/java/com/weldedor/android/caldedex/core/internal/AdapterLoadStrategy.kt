/*
 * Each format class below forwards to its matching MediationNetworkWrapper load call with the
 * instance's params, the application and the activity reference, and returns that call's Either
 * unchanged. AdapterLoaderDefault holds one strategy and calls it only after the instance's
 * network has started.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

/** How [AdapterLoaderDefault] makes an instance's adapter for one ad format ([AdapterLoader] is the rewarded one). */
internal interface AdapterLoadStrategy {
    /**
     * The activity arrives as a WeakReference, so holding the reference alone doesn't keep the
     * Activity from being collected; each implementation passes it on as it is.
     */
    suspend fun loadAdapter(
        adapterLoader: MediationNetworkWrapper,
        configuration: WaterfallAdapterConfiguration,
        application: Application,
        activityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, Loadable>
}

internal class InterstitialFormat : AdapterLoadStrategy {
    override suspend fun loadAdapter(adapterLoader: MediationNetworkWrapper, configuration: WaterfallAdapterConfiguration, application: Application, activityRef: WeakReference<Activity>) =
        adapterLoader.loadInterstitialAdapter(configuration.params, application, activityRef)
}

internal class AppOpenFormat : AdapterLoadStrategy {
    override suspend fun loadAdapter(adapterLoader: MediationNetworkWrapper, configuration: WaterfallAdapterConfiguration, application: Application, activityRef: WeakReference<Activity>) =
        adapterLoader.loadAppOpenAdapter(configuration.params, application, activityRef)
}

internal class NativeFormat : AdapterLoadStrategy {
    override suspend fun loadAdapter(adapterLoader: MediationNetworkWrapper, configuration: WaterfallAdapterConfiguration, application: Application, activityRef: WeakReference<Activity>) =
        adapterLoader.loadNativeAdapter(configuration.params, application, activityRef)
}

/**
 * The banner size is fixed when the strategy is made, so every banner one loader loads uses that
 * size; the other formats carry no state.
 */
internal class BannerFormat(private val size: com.drabenex.caldedex.core.api.Banner.Size) : AdapterLoadStrategy {
    override suspend fun loadAdapter(adapterLoader: MediationNetworkWrapper, configuration: WaterfallAdapterConfiguration, application: Application, activityRef: WeakReference<Activity>) =
        adapterLoader.loadBannerAdapter(size, configuration.params, application, activityRef)
}
