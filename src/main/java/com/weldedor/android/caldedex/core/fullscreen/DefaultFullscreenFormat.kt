/*
 * Ties the simplified interstitial, rewarded and app-open formats to one FullscreenAds each. Each
 * subclass hands the same notifier to the format and to its wrapper factory, so events raised by
 * the wrappers and show failures raised here reach one set of listeners. Loads and readiness
 * checks pass straight through to FullscreenAds after or alongside a health check report. A show's
 * Either result is sorted by told: success says nothing here, because the show's later events come
 * from the wrappers.
 */
package com.weldedor.android.caldedex.core.fullscreen

import android.app.Activity
import com.drabenex.caldedex.core.api.AppOpen
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.Rewarded
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.weldedor.android.caldedex.core.api.AppOpenAds
import com.weldedor.android.caldedex.core.api.FullscreenFormat
import com.weldedor.android.caldedex.core.api.FullscreenListener
import com.weldedor.android.caldedex.core.api.InterstitialAds
import com.weldedor.android.caldedex.core.api.RewardedAds
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.internal.ServiceLocator

/**
 * The simplified API's fullscreen format: one auto-loading ad per placement ([FullscreenAds]),
 * whose events reach the listeners through [notifier]; a show that fails at once is told to them
 * as a failed show. Each call is reported to the health check.
 */
internal open class DefaultFullscreenFormat<T, L : FullscreenListener>(
    private val adType: AdType,
    private val notifier: FullscreenEventNotifier<L>,
    wrapperFactory: FullscreenWrapperFactory<T>,
) : FullscreenFormat<L> {
    /**
     * Built once per format object. The frequency capper comes from ServiceLocator and is asked
     * with this format's adType, so ad space caps are kept outside this object.
     */
    private val ads = FullscreenAds(
        AutoLoadingAdFactory(wrapperFactory, ServiceLocator.appVisibility.value),
        ServiceLocator.frequencyCapper.value,
    )

    override fun addListener(listener: L) = notifier.addListener(listener)

    override fun load(placementId: String) {
        // The health check hears of the request before FullscreenAds is asked to load.
        HealthCheck.loadRequested(SdkInterface.Simplified, placementId, adType)
        ads.load(placementId)
    }

    override fun show(placementId: String, activity: Activity) = told(placementId, ads.show(placementId, activity))

    override fun show(activity: Activity) = told(null, ads.show(activity))

    override fun show(placementId: String, activity: Activity, adSpace: String) =
        told(placementId, ads.show(placementId, activity, adSpace))

    override fun show(activity: Activity, adSpace: String) = told(null, ads.show(activity, adSpace))

    /**
     * The readiness result is reported and then returned unchanged.
     */
    override fun isReady(placementId: String): Boolean =
        ads.isReady(placementId).also { HealthCheck.isReadyChecked(SdkInterface.Simplified, placementId, adType, it) }

    override fun isReady(): Boolean = ads.isReady().also { HealthCheck.isReadyChecked(SdkInterface.Simplified, null, adType, it) }

    override fun isAdSpaceCapped(adSpace: String): Boolean =
        ads.isCapped(adType, adSpace).also { HealthCheck.isAdSpaceCappedChecked(SdkInterface.Simplified, adSpace, adType, it) }

    /**
     * Success returns at once. An error with a placement goes to the listeners as a failed show,
     * while an error from a show without a placement is only logged at info level. For example,
     * show(activity) with nothing ready reaches no listener.
     */
    private fun told(placementId: String?, result: Either<com.drabenex.caldedex.core.api.entities.ShowError, Unit>) {
        if (result !is Either.Error) return
        if (placementId != null) notifier.onFailedToShow(placementId, result.error)
        else CaldeDexLogger.info(Category.autoloadingAd) { "no $adType to show: ${result.error}" }
    }
}

/**
 * The default argument makes a fresh notifier per object. Passing one in shares it with the
 * wrapper factory just as the default does.
 */
internal class DefaultInterstitialAds(notifier: FullscreenEventNotifier<InterstitialAds.Listener> = FullscreenEventNotifier()) :
    DefaultFullscreenFormat<Interstitial, InterstitialAds.Listener>(AdType.INTERSTITIAL, notifier, InterstitialFullscreenWrapperFactory(notifier)),
    InterstitialAds

internal class DefaultRewardedAds(notifier: FullscreenEventNotifier<RewardedAds.Listener> = FullscreenEventNotifier()) :
    DefaultFullscreenFormat<Rewarded, RewardedAds.Listener>(AdType.REWARDED, notifier, RewardedFullscreenWrapperFactory(notifier)),
    RewardedAds

internal class DefaultAppOpenAds(notifier: FullscreenEventNotifier<AppOpenAds.Listener> = FullscreenEventNotifier()) :
    DefaultFullscreenFormat<AppOpen, AppOpenAds.Listener>(AdType.APP_OPEN, notifier, AppOpenFullscreenWrapperFactory(notifier)),
    AppOpenAds
