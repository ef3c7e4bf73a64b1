/*
 * Adapts a LevelPlay rewarded ad to the mediation layer's RewardedAdapter contract, in one of two
 * modes fixed at construction. With reuse off, the adapter creates its own LevelPlayRewardedAd,
 * wraps it in an ad quality monitor and drives loading itself. With reuse on, it acquires a pooled
 * wrapper from MelveLixAdRegistry under a key of ad unit and price floor, and releases it on
 * destroy. LevelPlay, monitor and impression callbacks from both modes funnel into the private
 * handle functions, which turn them into load, show, reward and expiration events. In reuse mode
 * showAd only finds an ad after onLoad has stored the acquired wrapper.
 */
package ads.melvelix.rewarded

import android.app.Activity
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.caldedex.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.MediationAdapterProperty
import com.drabenex.caldedex.core.domain.mediation.adapters.AdapterLoadInfoProvider
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.melvelix.MelveLixLoadParams
import com.drabenex.caldedex.mediation.melvelix.MelveLixRuntimeSettings
import com.drabenex.caldedex.mediation.melvelix.debugCategory
import com.drabenex.caldedex.mediation.melvelix.getEcpm
import com.drabenex.caldedex.mediation.melvelix.isInvalid
import com.drabenex.caldedex.mediation.melvelix.melveLixCategory
import com.drabenex.caldedex.mediation.melvelix.toAdapterExpirationInfo
import com.drabenex.caldedex.mediation.melvelix.toAdapterImpressionInfo
import com.drabenex.caldedex.mediation.melvelix.toExtrasMap
import com.drabenex.caldedex.mediation.melvelix.aps.MelveLixMediationAPS
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import applovin.adapter.ExpirationDispatcher
import melvelix.AdAcquirerCallback
import melvelix.MelveLixAdKey
import melvelix.MelveLixAdRegistry
import melvelix.RewardedAdWrapper

internal class MelveLixRewardedAdapter(private val loadParams: MelveLixLoadParams) :
    RewardedAdapter(), ShowableFromAdSpace, AdapterLoadInfoProvider, Expirable, AdAcquirerCallback {
    /**
     * Read once, so the mode cannot change during the adapter's life; isReady, showAd, onLoad and
     * onDestroy all branch on this same value.
     */
    private val reuse = MelveLixRuntimeSettings.adReuseEnabled
    /**
     * The same key is used to acquire in loadFromAcquirer and to release in onDestroy, built from
     * the ad unit and the optional floor.
     */
    private val acquireRequest = MelveLixAdKey(loadParams.adUnitId, loadParams.priceFloor)
    private val expirationHolder = ExpirationDispatcher()
    private val eventListener = RewardedEventListener()
    /**
     * Null in reuse mode, where the ad comes from the pooled wrapper instead; in direct mode the
     * APS network data is set just before the ad is constructed.
     */
    private val rewardedAd: LevelPlayRewardedAd? = if (reuse) {
        null
    } else {
        MelveLixMediationAPS.setMelveLixAPSNetworkDataFor(loadParams.apsSlotId)
        LevelPlayRewardedAd(loadParams.adUnitId, buildConfig())
    }
    /**
     * Pending load-info change, written by handleInfoChanged and consumed once by updatedLoadInfo.
     */
    private var loadInfoProperty: MediationAdapterProperty = MediationAdapterProperty.Unchanged
    /**
     * Pooled wrapper held between onLoad and onDestroy in reuse mode; it stays null in direct
     * mode.
     */
    private var warmEntry: RewardedAdWrapper? = null
    /**
     * Must stay declared after rewardedAd: Kotlin runs property initializers in order, so placed
     * earlier it would read rewardedAd as null and no monitor would be created. It is null in
     * reuse mode.
     */
    private val adMonitor = rewardedAd?.let {
        AdQualityServiceProvider.service.monitor(buildAdInfo(it))
    }
    /**
     * Kept so onDestroy can drop the reference.
     */
    private var adListener: LevelPlayRewardedAdListener? = null
    private var impressionListener: LevelPlayImpressionDataListener? = null
    /**
     * Auction of the loaded ad, used by the global impression listener to pick out this ad's
     * impressions; refreshed on load and on info change.
     */
    private var auctionId: String? = null

    /**
     * Sets a bid floor only when a price floor is given; with a null floor the builder's defaults
     * are used.
     */
    private fun buildConfig(): LevelPlayRewardedAd.Config =
        LevelPlayRewardedAd.Config.Builder()
            .apply { loadParams.priceFloor?.let { setBidFloor(it) } }
            .build()

    /**
     * Storage is delegated to expirationHolder, which handleAdBlocked uses to report blocked ads
     * as expirations.
     */
    override var expirationListener: AdapterExpirationListener?
        get() = expirationHolder.listener
        set(value) {
            expirationHolder.setListener(value)
        }

    /**
     * Read-and-reset: the first read after an info change returns Updated, and every later read
     * returns Unchanged until the next change.
     */
    override val updatedLoadInfo: MediationAdapterProperty
        get() = loadInfoProperty.also {
            loadInfoProperty = MediationAdapterProperty.Unchanged
        }

    /**
     * In reuse mode this is false until onLoad has stored a wrapper; in both modes a missing ad
     * counts as not ready.
     */
    override fun isReady(): Boolean =
        if (reuse) warmEntry?.rewardedAd?.isAdReady() ?: false
        else rewardedAd?.isAdReady() ?: false

    override fun onLoad() {
        CaldeDexLogger.info(debugCategory) { "#Rewarded ${hashCode()} called onLoad with params: $loadParams (reuse=$reuse)" }
        if (reuse) loadFromAcquirer() else loadDirect()
    }

    /**
     * Both early returns only happen in reuse mode, since rewardedAd and adMonitor are non-null
     * otherwise. The monitor's start takes eventListener in both roles and returns the listener
     * that is registered on the ad, and listeners are attached before loadAd so callbacks from the
     * load reach them.
     */
    private fun loadDirect() {
        val ad = rewardedAd ?: return
        val monitor = adMonitor ?: return
        adListener = monitor.start(eventListener, eventListener) as LevelPlayRewardedAdListener
        ad.setListener(adListener)
        attachListeners(ad)
        ad.loadAd()
    }

    /**
     * APS data for this slot is set before every acquire.
     */
    private fun loadFromAcquirer() {
        MelveLixMediationAPS.setMelveLixAPSNetworkDataFor(loadParams.apsSlotId)
        // The adapter passes itself as the AdAcquirerCallback; the class-level overrides below
        // forward whatever callbacks it receives to the same handlers used in direct mode.
        when (val result = MelveLixAdRegistry.acquireRewarded(acquireRequest, this)) {
            is Either.Error -> {
                CaldeDexLogger.warning(Category.melveLixCategory) { "#Rewarded acquire failed: ${result.error}" }
                loadListener?.onFailedToLoad(result.error)
            }
            is Either.Success -> {
                // Stored before the readiness check so isReady and showAd see the wrapper even
                // while it is still loading.
                warmEntry = result.value
                val wrapper = result.value
                val adReady = wrapper.rewardedAd.isAdReady()
                val adInfo = wrapper.adInfo
                // A ready ad with known info is reported loaded at once; otherwise a new load is
                // started and its result has to come back through the callbacks.
                if (adReady && adInfo != null) {
                    CaldeDexLogger.info(Category.melveLixCategory) { "#Rewarded served from warm pool: $adInfo" }
                    handleLoaded(adInfo)
                } else {
                    wrapper.rewardedAd.loadAd()
                }
            }
        }
    }

    /**
     * Only called in direct mode, and exactly one impression path is chosen: a per-ad forwarder
     * with no filtering, or the shared eventListener on LevelPlay's global list, which filters by
     * format and auction. onDestroy undoes whichever branch the setting selects.
     */
    private fun attachListeners(rewardedAd: LevelPlayRewardedAd) {
        if (MelveLixRuntimeSettings.impressionCallbackEnabled) {
            val listener = ImpressionForwarder()
            impressionListener = listener
            rewardedAd.setImpressionDataListener(listener)
        } else {
            LevelPlay.addImpressionDataListener(eventListener)
        }
    }

    override fun onShowed(activity: Activity) {
        showAd(activity)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        showAd(activity, adSpace)
    }

    /**
     * adSpace stays null when shown through the single-argument onShowed. Each failure is reported
     * through showListener and returns without showing.
     */
    private fun showAd(activity: Activity, adSpace: String? = null) {
        val monitor = (if (reuse) warmEntry?.adQualityMonitor else adMonitor)
        val ad = (if (reuse) warmEntry?.rewardedAd else rewardedAd)
        if (monitor == null || ad == null) {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "ad_not_available"))
            return
        }
        // The ad quality monitor can veto a show, which is reported as Blocked rather than
        // ShowFailed.
        if (!monitor.canShow()) {
            showListener?.onFailedToShow(AdapterShowError.Blocked("Blocked by AdQuality"))
            return
        }
        ad.showAd(activity, adSpace)
    }

    /**
     * Class-level callbacks forward to the same handlers as RewardedEventListener, so both modes
     * report events identically.
     */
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

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        handleRewarded(reward, adInfo)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        handleInfoChanged(adInfo)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        handleImpression(impressionData)
    }

    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        handleAdBlocked(ad, blockedInfo)
    }

    /**
     * An ad info flagged by isInvalid becomes a load failure with code 100301 and name invalid_ad,
     * so the caller never sees it as loaded. Valid loads record the auction and report the ad
     * network and the eCPM-derived extras.
     */
    private fun handleLoaded(adInfo: LevelPlayAdInfo) {
        if (adInfo.isInvalid()) {
            CaldeDexLogger.error(Category.melveLixCategory) {
                "#Rewarded onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo"
            }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    100301,
                    "invalid_ad"
                )
            )
            return
        }
        // Needed before impressions arrive, since the global listener drops impressions whose
        // auction differs.
        auctionId = adInfo.auctionId
        CaldeDexLogger.info(Category.melveLixCategory) { "#Rewarded onAdLoaded: $adInfo" }
        loadListener?.onLoaded(
            AdapterLoadInfo(
                subNetwork = adInfo.adNetwork,
                extras = adInfo.getEcpm().toExtrasMap()
            )
        )
    }

    /**
     * LevelPlay's error code and message are passed through unchanged.
     */
    private fun handleLoadFailed(error: LevelPlayAdError) {
        CaldeDexLogger.info(Category.melveLixCategory) { "#Rewarded onAdLoadFailed: $error" }
        loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
    }

    private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.debug(Category.melveLixCategory) { "#Rewarded onAdDisplayed: $adInfo" }
        showListener?.onShowed()
    }

    private fun handleDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.warning(Category.melveLixCategory) { "#Rewarded onAdDisplayFailed: $error - $adInfo" }
        showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
    }

    private fun handleClicked(adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.debug(Category.melveLixCategory) { "#Rewarded onAdClicked: $adInfo" }
        showListener?.onClicked()
    }

    private fun handleClosed(adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.debug(Category.melveLixCategory) { "#Rewarded onAdClosed: $adInfo" }
        showListener?.onDismissed()
    }

    private fun handleRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.info(Category.melveLixCategory) { "#Rewarded onAdRewarded: $reward - $adInfo" }
        rewardListener?.onEarnReward()
    }

    /**
     * Rather than a second onLoaded call, the new info is parked in loadInfoProperty for
     * updatedLoadInfo to pick up.
     */
    private fun handleInfoChanged(adInfo: LevelPlayAdInfo) {
        CaldeDexLogger.info(Category.melveLixCategory) { "#Rewarded onAdInfoChanged: $adInfo" }
        // Keeps impression filtering on the current auction.
        auctionId = adInfo.auctionId
        loadInfoProperty = MediationAdapterProperty.Updated(
            AdapterLoadInfo(
                subNetwork = adInfo.adNetwork,
                extras = adInfo.getEcpm().toExtrasMap()
            )
        )
    }

    private fun handleImpression(impressionData: LevelPlayImpressionData) {
        CaldeDexLogger.info(Category.melveLixCategory) { "#Rewarded onAdImpression: $impressionData" }
        showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }

    /**
     * A block from the ad quality monitor is reported as an expiration of this ad through
     * expirationHolder.
     */
    private fun handleAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        CaldeDexLogger.info(Category.melveLixCategory) { "#Rewarded onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo" }
        expirationHolder.onExpired(blockedInfo.toAdapterExpirationInfo())
    }

    /**
     * Undoes what loading set up: in reuse mode the wrapper goes back to the registry under the
     * same key and callback, and in direct mode the listeners are detached, including removing
     * eventListener from LevelPlay's global list so it stops receiving impressions.
     */
    override fun onDestroy() {
        if (reuse) {
            MelveLixAdRegistry.releaseRewarded(acquireRequest, this)
            warmEntry = null
        } else {
            val ad = rewardedAd
            if (MelveLixRuntimeSettings.impressionCallbackEnabled) {
                impressionListener = null
                ad?.setImpressionDataListener(null)
            } else {
                LevelPlay.removeImpressionDataListener(eventListener)
            }
            ad?.setListener(null)
            adListener = null
        }
    }

    /**
     * Identifies the ad to the ad quality service by instance, unit id, rewarded type and
     * mediation.
     */
    private fun buildAdInfo(rewardedAd: LevelPlayRewardedAd) = AdQualityAdInfo(
        rewardedAd,
        loadParams.adUnitId,
        AdType.REWARDED,
        AdQualityMediation.MELVELIX
    )

    /**
     * One object serves as the ad's load and show listener, as the global impression listener and
     * as the ad quality monitor listener, forwarding each event to the outer handlers.
     */
    private inner class RewardedEventListener :
        LevelPlayRewardedAdListener,
        LevelPlayImpressionDataListener,
        AdQualityAdMonitorListener {
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // The global listener receives every impression; keep only this ad's rewarded ones
            if (impressionData.adFormat == "rewarded_video" && impressionData.auctionId == auctionId) {
                handleImpression(impressionData)
            }
        }

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) = handleLoaded(adInfo)
        override fun onAdLoadFailed(error: LevelPlayAdError) = handleLoadFailed(error)
        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) = handleDisplayed(adInfo)
        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) =
            handleDisplayFailed(error, adInfo)
        override fun onAdClicked(adInfo: LevelPlayAdInfo) = handleClicked(adInfo)
        override fun onAdClosed(adInfo: LevelPlayAdInfo) = handleClosed(adInfo)
        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) =
            handleRewarded(reward, adInfo)
        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) = handleInfoChanged(adInfo)
        override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) =
            handleAdBlocked(ad, blockedInfo)
    }

    /**
     * Set on a single ad, so it forwards every impression without the format and auction filter.
     */
    private inner class ImpressionForwarder : LevelPlayImpressionDataListener {
        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) =
            handleImpression(impressionData)
    }
}
