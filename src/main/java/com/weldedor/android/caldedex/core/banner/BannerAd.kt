/*
 * Drives one loaded banner through display and teardown. start marks it ready, installs a
 * BannerShowListener on the adapter and starts the notifier timer and optional expiration
 * tracking. It then follows one of two impression paths, chosen by
 * CaldeDexToggles.bannerNetworkMissingImpression: an impression notifier, or viewability tracking
 * that reports through notifyImpression. The constructor may install a BannerAutoRefreshListener
 * as the adapter's load listener, and destroy uses the same autorefresh test to decide whether to
 * destroy the adapter. resetState cancels any tracking that is running, so each start or destroy
 * begins from a clean state.
 */
package com.weldedor.android.caldedex.core.banner

import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.api.useImpressionCallback
import com.drabenex.caldedex.core.domain.banner.AdSpaceUpdatable
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.utils.getMediationKey
import com.drabenex.caldedex.core.utils.getNetworkName
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.AdTypeLogger
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.internal.AdNotifier
import com.weldedor.android.caldedex.core.internal.ViewabilityFactory
import com.weldedor.android.caldedex.core.internal.AdPresenterFactory
import com.weldedor.android.caldedex.core.internal.BannerAutoRefreshListener
import com.weldedor.android.caldedex.core.internal.AdapterLifecycle
import com.weldedor.android.caldedex.core.internal.BannerPlacement
import com.weldedor.android.caldedex.core.internal.NotifierService
import com.weldedor.android.caldedex.core.internal.InternalLoadResult
import com.weldedor.android.caldedex.core.internal.AdEventHandler
import com.weldedor.android.caldedex.core.internal.InternalLoadResultFactory
import com.weldedor.android.caldedex.core.internal.InternalLoadResultNotifierDataProvider
import com.weldedor.android.caldedex.core.internal.ImpressionNotifier
import com.weldedor.android.caldedex.core.internal.ImpressionNotifierListener
import com.weldedor.android.caldedex.core.internal.AdInfoMapper
import com.weldedor.android.caldedex.core.internal.AutorefreshState
import com.weldedor.android.caldedex.core.internal.ImpressionNotifierFactory
import com.weldedor.android.caldedex.core.internal.ImpressionResult
import com.weldedor.android.caldedex.core.internal.PurchaseEventHub
import com.weldedor.android.caldedex.core.internal.DefaultViewabilityFactory
import com.weldedor.android.caldedex.core.internal.ViewabilityNotifierFactory
import com.weldedor.android.caldedex.core.internal.ViewabilityConfigurationService
import com.weldedor.android.caldedex.core.internal.BannerShowListener

@Suppress("TooManyFunctions")
class BannerAd(
    internal val banner: Banner,
    internal var adapter: BannerAdapter,
    private val placement: BannerPlacement?,
    private val adRequest: InternalLoadResult,
    private val adTypeLogger: AdTypeLogger,
    adPresenterFactory: AdPresenterFactory,
    notifierService: NotifierService,
    viewabilityFactory: ViewabilityFactory = DefaultViewabilityFactory(),
    private val loader: ViewabilityConfigurationService,
    private val impressionNotifierFactory: ImpressionNotifierFactory = ViewabilityNotifierFactory(adTypeLogger, loader),
    adEventHandler: AdEventHandler,
    internalLoadResultFactory: InternalLoadResultFactory,
    private val expirationTracker: AdapterLifecycle,
) {
    /**
     * Set true only by start; destroy and resetState leave it unchanged.
     */
    var isReady: Boolean = false
        private set
    var adSpace: String? = null
        set(value) {
            // Inside run the receiver is the notifier, so this assigns the notifier's adSpace
            // instead of re-entering this setter; a null notifier is skipped.
            impressionNotifier?.run {
                adSpace = value
            }

            if (CaldeDexToggles.isBannerAdSpaceRealTimeUpdateEnabled) {
                (adapter as? AdSpaceUpdatable)?.updateAdSpace(value)
            }

            field = value
        }
    internal var impressionNotifier: ImpressionNotifier? = null
    /**
     * Has no backing field: reads and writes go to banner.listener, so a listener set on the
     * banner directly is the one used here.
     */
    var listener: Banner.Listener?
        set(value) {
            banner.listener = value
        }
        get() = banner.listener

    private val viewability = viewabilityFactory.create(banner.uuid)
    internal val adNotifier = adPresenterFactory.create(
        InternalLoadResultNotifierDataProvider(adRequest),
        null
    )

    /**
     * When network autorefresh configuration is enabled, the refresh listener is installed only if
     * the ad configuration's autorefreshState is Off; otherwise the per-network toggle for this
     * network decides. destroy checks the same conditions.
     */
    init {
        if (CaldeDexToggles.isNetworkAutorefreshConfigurationEnabled) {
            if (adRequest.adConfiguration.autorefreshState == AutorefreshState.Off) setAutoRefreshIfEnabled(notifierService, adEventHandler, internalLoadResultFactory)
        } else {
            if (CaldeDexToggles.autorefreshNetworkSdkEnabled(adRequest.getNetworkName())) setAutoRefreshIfEnabled(notifierService, adEventHandler, internalLoadResultFactory)
        }
    }

    private fun setAutoRefreshIfEnabled(
        notifierService: NotifierService,
        adEventHandler: AdEventHandler,
        internalLoadResultFactory: InternalLoadResultFactory,
    ) {
        BannerAutoRefreshListener(banner, adapter, adRequest, adTypeLogger, notifierService, adEventHandler, internalLoadResultFactory).let(adapter::setLoadListener)
    }

    /**
     * Declared after the init block, which does not use it. It reads listener at notification
     * time, so a listener swapped after start still receives impressions.
     */
    private val impressionNotifierListener = object : ImpressionNotifierListener {
        override fun notifyImpression(data: ImpressionData) {
            listener?.onImpression(data)
        }
    }

    /**
     * Listeners are detached and the timer stopped before any adapter teardown. The adapter is
     * spared only when destroyOnUnreadyNetworks is true and autorefresh applies by the init
     * block's test. For example, with the configuration toggle on, autorefreshState Off and
     * destroy(true), the outer condition is false, so the adapter is neither released nor
     * destroyed, yet resetState still runs.
     */
    fun destroy(destroyOnUnreadyNetworks: Boolean = false) {
        adapter.setShowListener(null)
        adapter.setLoadListener(null)
        adNotifier.timer.stop()
        if (CaldeDexToggles.isNetworkAutorefreshConfigurationEnabled) {
            if (adRequest.adConfiguration.autorefreshState != AutorefreshState.Off || destroyOnUnreadyNetworks.not()) {
                if (CaldeDexToggles.isAdExpirationBannerEnabled) {
                    expirationTracker.release(adapter)
                }
                adapter.destroy()
            }
        } else if (CaldeDexToggles.autorefreshNetworkSdkEnabled(adRequest.getNetworkName()).not() || destroyOnUnreadyNetworks.not()) {
            if (CaldeDexToggles.isAdExpirationBannerEnabled) {
                expirationTracker.release(adapter)
            }
            adapter.destroy()
        }
        resetState()
    }

    private fun startExpirationTimer() {
        if (!CaldeDexToggles.isAdExpirationBannerEnabled) return
        // Registers the adapter with this load result for expiration; the empty callback means
        // this class takes no action when the tracker invokes it.
        expirationTracker.prepareWithExpiration(adapter, adRequest) { }
    }

    private fun resetState() {
        viewability?.run {
            // A viewability check still running is reported as cancelled
            if (!notified && trackingJob != null) {
                callback?.invoke(ImpressionResult.Error.Cancelled)
            }
            // Zeroing the elapsed time and nulling both jobs lets the next startTracking begin
            // from zero instead of resuming.
            timer?.elapsed = 0L
            trackingJob?.cancel()
            trackingJob = null
            timeoutJob?.cancel()
            timeoutJob = null
        }
        impressionNotifier?.run {
            callback = null
            impressionJob?.stop()
            impressionJob = null
        }
        // Dropping the notifier makes waitingToFinish return false and stops the adSpace setter
        // from forwarding to it.
        impressionNotifier = null
    }

    private fun requestViewability() {
        CaldeDexLogger.debug(Category.Banner) { "Banner viewability enabled" }
        // Cancels any earlier tracking first, which reports Cancelled to that tracking's pending
        // callback.
        resetState()

        val connectors = adRequest.selectedInstance()
        // Uses the selected instance's mediation key, sub-network and network name when one was
        // chosen; with no selected instance, the default configuration for the ad type applies.
        val configuration = if (connectors != null) {
            loader.resolveConfiguration(
                adRequest.adType,
                connectors.getMediationKey(),
                connectors.subNetwork,
                connectors.getNetworkName(),
            )
        } else {
            loader.getDefaultConfiguration(adRequest.adType)
        }

        // Without a placement nothing is tracked, so this path reports neither an impression nor
        // an error.
        if (placement == null) {
            CaldeDexLogger.warning(Category.Banner) { "Viewable is null" }
            return
        }
        // A null viewability skips tracking as well. On Success, notifyImpression runs and then
        // onNetworkImpression fires. On Error only a log is written, unless
        // bannerImpressionErrorEnabled is on; in that case the notifier gets the current adSpace
        // and a ShowFailed carrying the result code.
        viewability?.startTracking(placement, configuration) { result ->
            when (result) {
                ImpressionResult.Success -> {
                    adTypeLogger.log(Level.INFO) { "Impression result success." }
                    notifyImpression(adRequest)
                    listener?.onNetworkImpression(AdInfoMapper.map(adRequest))
                }
                is ImpressionResult.Error -> {
                    adTypeLogger.log(Level.WARN) { "(lid:${adRequest.adLifecycle.id}) Impression result error: code=${result.code}, message=${result.message}" }
                    if (CaldeDexToggles.bannerImpressionErrorEnabled) {
                        adNotifier.setAdSpace(adSpace)
                        adNotifier.notifyError(ShowError.ShowFailed(result.code))
                    }
                }
            }
        }
    }

    fun start(delay: Long?) {
        isReady = true
        HealthCheck.adShown(
            SdkInterface.Simplified,
            adRequest.placementId,
            adRequest.adType,
            adSpace
        )
        listener?.onLoaded(AdInfoMapper.map(adRequest))
        adapter.setShowListener(
            BannerShowListener(
                banner,
                this,
                adRequest,
                adTypeLogger,
                loader
            )
        )
        adNotifier.autoNotificationDelay = delay
        adNotifier.startTime = adNotifier.clock.now()
        adNotifier.timer.start()
        startExpirationTimer()
        if (CaldeDexToggles.bannerNetworkMissingImpression) {
            startImpressionNotifier(adNotifier)
        } else {
            // Goes through the adSpace setter, so the adapter may also receive the banner's ad
            // space.
            adSpace = banner.adSpace
            // When the load result uses the impression callback and the adapter reports network
            // impressions itself, no viewability tracking starts.
            if (adRequest.useImpressionCallback(loader) && adapter.networkImpressionAware) return
            requestViewability()
        }
    }

    /**
     * False when there is no notifier or no impression job, as is the case after resetState.
     */
    fun waitingToFinish(): Boolean = impressionNotifier?.impressionJob?.isRunning() == true

    private fun startImpressionNotifier(notifier: AdNotifier) {
        resetState()

        // A new notifier is built on every call, after resetState has dropped the old one; if
        // placement is null, the new notifier is kept but never started.
        impressionNotifier = impressionNotifierFactory.create(
            banner.uuid,
            adRequest,
            notifier
        )
        if (placement == null) {
            CaldeDexLogger.warning(Category.Banner) { "Viewable is null" }
            return
        }
        impressionNotifier?.adSpace = banner.adSpace
        impressionNotifier?.start(
            placement,
            impressionNotifierListener,
            adSpace,
            adapter.networkImpressionAware
        )
    }

    private fun notifyImpression(loadResult: InternalLoadResult) {
        adTypeLogger.log(Level.INFO) { "(lid:${loadResult.adLifecycle.id}) Banner Impression - ${loadResult.describeNetwork()} - AdSpace: $adSpace" }
        adNotifier.setAdSpace(adSpace)
        val impressionData = adNotifier.formatImpression(null)
        // from may return null, in which case nothing is recorded or sent to the listener.
        // Otherwise the purchase hub records the data only when it has a listener, and then the
        // banner listener gets onImpression.
        ImpressionData.from(
            impressionData,
            AdInfoMapper.map(loadResult),
            loadResult.placementId,
            adSpace,
            loadResult.adType,
        )?.run {
            if (PurchaseEventHub.listener != null) {
                PurchaseEventHub.record(this)
            }
            listener?.onImpression(this)
        }
    }
}
