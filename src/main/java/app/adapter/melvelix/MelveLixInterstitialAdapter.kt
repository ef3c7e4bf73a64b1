/*
 * Wraps a LevelPlay interstitial for the mediation framework, in one of two modes fixed at
 * construction by the runtime reuse setting. In standalone mode the adapter builds its own
 * LevelPlayInterstitialAd, and the AdQuality monitor wraps the inner EventRelay, which becomes the
 * ad's listener. In reuse mode it borrows an InterstitialAdController from MelveLixAdRegistry
 * under a key made of the ad unit and price floor, handing the registry the adapter itself as
 * event listener. Both routes end in the private handle* methods, which turn LevelPlay events into
 * load, show, impression and expiration callbacks. Info changes after load are held until
 * updatedLoadInfo reads and clears them.
 */
package app.adapter.melvelix

import android.app.Activity
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.caldedex.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterProperty
import com.drabenex.caldedex.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.melvelix.MelveLixLoadParams
import com.drabenex.caldedex.mediation.melvelix.MelveLixRuntimeSettings
import com.drabenex.caldedex.mediation.melvelix.debugCategory
import com.drabenex.caldedex.mediation.melvelix.melveLixCategory
import com.drabenex.caldedex.mediation.melvelix.aps.MelveLixMediationAPS
import com.drabenex.caldedex.mediation.melvelix.getEcpm
import com.drabenex.caldedex.mediation.melvelix.isInvalid
import com.drabenex.caldedex.mediation.melvelix.toAdapterExpirationInfo
import com.drabenex.caldedex.mediation.melvelix.toAdapterImpressionInfo
import com.drabenex.caldedex.mediation.melvelix.toExtrasMap
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import applovin.adapter.ExpirationDispatcher
import melvelix.AdEventListener
import melvelix.InterstitialAdController
import melvelix.MelveLixAdKey
import melvelix.MelveLixAdRegistry

/**
 * Implements the framework's interstitial contract plus expiration and load-info reporting, and is
 * itself the AdEventListener given to the registry in reuse mode.
 */
internal class MelveLixInterstitialAdapter(private val loadParams: MelveLixLoadParams) :
    InterstitialAdapter(),
    ShowableFromAdSpace, AdapterLoadInfoProvider, Expirable, AdEventListener {
    /**
     * Set only in reuse mode, once the pool hands out a controller; onDestroy clears it. In
     * standalone mode the ad and adMonitor fields below are used instead, and in reuse mode both
     * of those stay null.
     */
    private var loadedAd: InterstitialAdController?

    private val ad: LevelPlayInterstitialAd?
    private val adMonitor: AdQualityAdMonitor?
    private val eventRelay: EventRelay
    /**
     * Kept so onDestroy can clear it; it is the monitor's wrapper around eventRelay, not
     * eventRelay itself.
     */
    private var adListener: LevelPlayInterstitialAdListener? = null
    private var impressionListener: LevelPlayImpressionDataListener? = null

    /**
     * Read once per instance, so a later change to the setting does not switch the mode of an
     * adapter already built.
     */
    private val reuse: Boolean = MelveLixRuntimeSettings.adReuseEnabled
    /**
     * The same key is used to acquire and to release, so adapters with equal ad unit and floor
     * draw on the same pool entry.
     */
    private val poolRequest: MelveLixAdKey = MelveLixAdKey(loadParams.adUnitId, loadParams.priceFloor)
    private val expirationState: ExpirationDispatcher
    /**
     * Recorded on load and on info change; EventRelay compares it with global impression data to
     * keep only this ad's impressions.
     */
    private var auctionId: String? = null
    /**
     * Holds a pending Updated value from handleInfoChanged until updatedLoadInfo returns it.
     */
    private var loadInfoProperty: MediationAdapterProperty

    init {
        this.loadedAd = null
        this.eventRelay = EventRelay()
        this.expirationState = ExpirationDispatcher()
        this.auctionId = null
        this.loadInfoProperty = MediationAdapterProperty.Unchanged

        // The reuse branch creates nothing here; the controller and its monitor come from the
        // registry in acquireFromPool.
        if (reuse) {
            this.ad = null
            this.adMonitor = null
        } else {
            // APS data is set for the slot before the ad is created, as acquireFromPool does
            // before acquiring.
            MelveLixMediationAPS.setMelveLixAPSNetworkDataFor(this.loadParams.apsSlotId)
            this.ad = LevelPlayInterstitialAd(loadParams.adUnitId, buildConfig())
            // The monitor is built around the ad just created, so it can judge this ad in canShow
            // and report blocks.
            this.adMonitor = AdQualityServiceProvider.service.monitor(buildAdInfo(this.ad!!))
        }
    }

    private fun buildConfig(): LevelPlayInterstitialAd.Config {
        val builder = LevelPlayInterstitialAd.Config.Builder()
        // No floor is set when priceFloor is null; the ad then loads without one.
        if (this.loadParams.priceFloor != null) {
            builder.setBidFloor(this.loadParams.priceFloor!!)
        }
        return builder.build()
    }

    private fun buildAdInfo(ad: LevelPlayInterstitialAd): AdQualityAdInfo {
        val type = AdType.INTERSTITIAL
        val adUnitId = this.loadParams.adUnitId
        val mediation = AdQualityMediation.MELVELIX
        return AdQualityAdInfo(ad, adUnitId, type, mediation)
    }

    override fun onLoad() {
        CaldeDexLogger.info(debugCategory, { "~Interstitial " + hashCode() + " called onLoad with params: " + this.loadParams + " (reuse=" + reuse + ")" })
        if (reuse) {
            acquireFromPool()
        } else {
            loadStandalone()
        }
    }

    /**
     * Teardown is split by mode: a pooled controller goes back to the registry and its listeners
     * are left alone, while a standalone ad has its listeners detached.
     */
    override fun onDestroy() {
        if (reuse) {
            MelveLixAdRegistry.releaseInterstitial(this.poolRequest, this)
            this.loadedAd = null
            return
        }
        val ad = this.ad
        // Mirrors attachListeners: either the per-ad impression listener or the global LevelPlay
        // one is removed.
        if (MelveLixRuntimeSettings.impressionCallbackEnabled) {
            impressionListener = null
            ad?.setImpressionDataListener(null)
        } else {
            LevelPlay.removeImpressionDataListener(this.eventRelay)
        }
        ad?.setListener(null)
        adListener = null
    }

    /**
     * Reports not ready before onLoad in reuse mode, since loadedAd is still null then.
     */
    override fun isReady(): Boolean {
        if (reuse) {
            val ad = this.loadedAd?.ad
            return ad?.isAdReady == true
        }
        return this.ad != null && this.ad.isAdReady
    }

    override fun onShowed(activity: Activity) {
        showInternal(activity, null)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        showInternal(activity, adSpace)
    }

    override var expirationListener: AdapterExpirationListener?
        get() = this.expirationState.listener
        set(listener) = this.expirationState.setListener(listener)

    /**
     * Read-and-reset: after onAdInfoChanged the first read returns Updated and the next returns
     * Unchanged, until another info change.
     */
    override val updatedLoadInfo: MediationAdapterProperty get() {
        val changed = this.loadInfoProperty
        this.loadInfoProperty = MediationAdapterProperty.Unchanged
        return changed
    }

    private fun loadStandalone() {
        val ad = this.ad
        val monitor = this.adMonitor
        // Only hit in reuse mode, where onLoad never calls this; it returns without reporting to
        // the load listener.
        if (ad == null || monitor == null) {
            return
        }
        // The monitor returns a listener that wraps eventRelay; it is set on the ad before loadAd
        // so no load callback is missed.
        this.adListener = monitor.start(this.eventRelay, this.eventRelay) as LevelPlayInterstitialAdListener
        ad.setListener(this.adListener)
        attachListeners(ad)
        ad.loadAd()
    }

    /**
     * Reuse path: acquires a pooled interstitial for this ad unit. An ad that is already
     * loaded is served right away; otherwise a load is started and its callbacks report back.
     */
    private fun acquireFromPool() {
        MelveLixMediationAPS.setMelveLixAPSNetworkDataFor(this.loadParams.apsSlotId)
        val result = MelveLixAdRegistry.acquireInterstitial(this.poolRequest, this)
        // A failed acquire is reported as a load failure and nothing else is loaded.
        if (result is Either.Error<*, *>) {
            CaldeDexLogger.warning(Category.melveLixCategory(), { "~Interstitial acquire failed: " + result.error })
            loadListener?.onFailedToLoad(result.error as AdapterLoadError)
            return
        }
        val controller = (result as Either.Success<*, *>).value as InterstitialAdController
        this.loadedAd = controller
        // The pool serves at once only when the ad is ready and has its last info; a ready ad
        // without info is loaded again.
        val ready = controller.ad.isAdReady
        val info = controller.lastAdInfo
        if (ready && info != null) {
            CaldeDexLogger.info(Category.melveLixCategory(), { "~Interstitial served from warm pool: $info" })
            handleLoaded(info)
            return
        }
        // The result arrives through this adapter's onAdLoaded or onAdLoadFailed, as it was passed
        // to the registry as listener.
        controller.ad.loadAd()
    }

    private fun attachListeners(ad: LevelPlayInterstitialAd) {
        // With per-ad impressions enabled, ImpressionRelay needs no filtering; otherwise the
        // global listener hears every ad, and EventRelay filters by format and auction id.
        if (MelveLixRuntimeSettings.impressionCallbackEnabled) {
            this.impressionListener = ImpressionRelay()
            ad.setImpressionDataListener(this.impressionListener)
            return
        }
        LevelPlay.addImpressionDataListener(this.eventRelay)
    }

    private fun showInternal(activity: Activity, adObjectId: String?) {
        // The monitor and ad come from the pooled controller or from this adapter's own fields, by
        // mode.
        val monitor = if (reuse) this.loadedAd?.monitor else this.adMonitor
        val ad = if (reuse) this.loadedAd?.ad else this.ad
        if (monitor == null || ad == null) {
            // No ad to show, such as reuse mode before a successful acquire, gives ShowFailed with
            // no error code.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(null, "ad_not_available"))
        } else if (monitor.canShow()) {
            ad.showAd(activity, adObjectId)
        } else {
            // The ad exists but the AdQuality monitor refused it, so it is reported as Blocked
            // instead of shown.
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
        }
    }

    /**
     * Reuse-mode block notice; standalone blocks arrive through EventRelay and reach the same
     * handler.
     */
    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        handleBlocked(ad, blockedInfo)
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        handleLoaded(adInfo)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        handleLoadFailed(error)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        handleDisplayed(adInfo)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        handleClicked(adInfo)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        handleClosed(adInfo)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        handleDisplayFailed(error, adInfo)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        handleInfoChanged(adInfo)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        handleImpression(impressionData)
    }

    private fun handleBlocked(adQualityInfo: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        CaldeDexLogger.info(Category.melveLixCategory(), { "~Interstitial onAdBlocked for adUnitId: " + adQualityInfo.adUnitId + ". Info: " + blockedInfo })
        // A blocked ad is reported to the framework as an expiration, not as a show or load error.
        this.expirationState.onExpired(blockedInfo.toAdapterExpirationInfo())
    }

    private fun handleLoaded(adInfo: LevelPlayAdInfo) {
        // An invalid load is turned into a RequestFailed load error, so the listener never sees
        // onLoaded for it.
        if (adInfo.isInvalid()) {
            CaldeDexLogger.error(Category.melveLixCategory(), { "~Interstitial onAdLoaded but ad is invalid. LoadInfo " + this.loadParams + " - AdInfo " + adInfo })
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(100301, "invalid_ad"))
            return
        }
        // The auction id is stored before onLoaded, so impressions after that can be matched to
        // this ad.
        this.auctionId = adInfo.auctionId
        CaldeDexLogger.info(Category.melveLixCategory(), { "~Interstitial onAdLoaded: $adInfo" })
        // The eCPM goes to the framework as extras alongside the network name.
        loadListener?.onLoaded(AdapterLoadInfo(null, adInfo.adNetwork, adInfo.getEcpm().toExtrasMap()))
    }

    private fun handleLoadFailed(error: LevelPlayAdError) {
        CaldeDexLogger.info(Category.melveLixCategory(), { "~Interstitial onAdLoadFailed: $error" })
        loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
    }

    private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.debug(Category.melveLixCategory(), { "~Interstitial onAdDisplayed: $adInfo" })
        showListener?.onShowed()
    }

    private fun handleClicked(adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.debug(Category.melveLixCategory(), { "~Interstitial onAdClicked: $adInfo" })
        showListener?.onClicked()
    }

    private fun handleClosed(adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.debug(Category.melveLixCategory(), { "~Interstitial onAdClosed: $adInfo" })
        showListener?.onDismissed()
    }

    private fun handleDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.warning(Category.melveLixCategory(), { "~Interstitial onAdDisplayFailed: $error - $adInfo" })
        showListener?.onFailedToShow(
            AdapterShowError.ShowFailed(
                error.errorCode,
                error.errorMessage
            )
        )
    }

    /**
     * Forwarded with no filtering; any filtering is done by the caller, as EventRelay does.
     */
    private fun handleImpression(impressionData: LevelPlayImpressionData) {
        CaldeDexLogger.info(Category.melveLixCategory(), { "~Interstitial onAdImpression: $impressionData" })
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    private fun handleInfoChanged(info: LevelPlayAdInfo) {
        // Unlike handleLoaded, no listener is called; the new info waits in loadInfoProperty, and
        // the auction id is refreshed for impression matching.
        this.auctionId = info.auctionId
        CaldeDexLogger.info(Category.melveLixCategory(), { "~Interstitial onAdInfoChanged: $info" })
        this.loadInfoProperty =
            MediationAdapterProperty.Updated<Any?>(
                AdapterLoadInfo(
                    null,
                    info.adNetwork,
                    info.getEcpm().toExtrasMap()
                )
            )
    }

    /**
     * Per-ad impression listener set in attachListeners; it reports only this ad, so every
     * impression is forwarded.
     */
    private inner class ImpressionRelay : LevelPlayImpressionDataListener {
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            handleImpression(impressionData)
        }
    }

    /**
     * Used only in standalone mode: the monitor wraps it as the ad listener, and it can also serve
     * as the global impression listener.
     */
    private inner class EventRelay :
        LevelPlayInterstitialAdListener,
        LevelPlayImpressionDataListener,
        AdQualityAdMonitorListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            handleLoaded(adInfo)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            handleLoadFailed(error)
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            handleDisplayed(adInfo)
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            handleDisplayFailed(error, adInfo)
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            handleClicked(adInfo)
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            handleClosed(adInfo)
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            handleInfoChanged(adInfo)
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // The global impression listener reports every ad; keep only this interstitial's.
            if (impressionData.adFormat == "interstitial" && impressionData.auctionId == auctionId) {
                handleImpression(impressionData)
            }
        }

        /**
         * The single-argument form has nothing to do here and falls through to the interface
         * default.
         */
        override fun onAdBlocked(info: AdQualityAdInfo) {
            super<AdQualityAdMonitorListener>.onAdBlocked(info)
        }

        /**
         * The two-argument form carries the block details and goes to the same expiration handling
         * as the reuse-mode override.
         */
        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
            handleBlocked(ad, blockedInfo)
        }
    }
}
