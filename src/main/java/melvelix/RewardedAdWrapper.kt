/*
 * Builds one LevelPlay rewarded ad from the key, registers it with an AdQuality monitor, and
 * relays ad, impression and block events to whichever callback is currently set. The ad's listener
 * is the object returned by the monitor's start, which is given this wrapper in both listener
 * roles. onAdLoaded and onAdInfoChanged record the latest ad info and auction id, and
 * onImpressionSuccess uses that id to pick this ad's impressions out of the global impression
 * stream. The callback may be replaced or cleared at any time, and events that arrive while it is
 * null are dropped.
 */
package melvelix

import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.caldedex.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.mediation.melvelix.MelveLixRuntimeSettings
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

/**
 * Rewarded ad wrapper that forwards LevelPlay and AdQuality callbacks to the current callback.
 */
internal class RewardedAdWrapper(
    private val key: MelveLixAdKey
) : LevelPlayRewardedAdListener, LevelPlayImpressionDataListener, AdQualityAdMonitorListener {

    /**
     * Each handler reads this once through a safe call, so a swap between events takes effect on
     * the next event and a null value silently discards it.
     */
    @Volatile
    var callback: AdAcquirerCallback? = null

    @Volatile
    var adInfo: LevelPlayAdInfo? = null
        private set

    /**
     * Written only by onAdLoaded and onAdInfoChanged, so before the first load it is null and the
     * global-path filter rejects any impression with a non-null auction id.
     */
    @Volatile
    private var auctionId: String? = null

    val rewardedAd: LevelPlayRewardedAd

    private val impressionListener: LevelPlayImpressionDataListener?

    // AdQuality monitor
    val adQualityMonitor: AdQualityAdMonitor

    init {
        // Configure bid floor if provided
        val configBuilder = LevelPlayRewardedAd.Config.Builder()
        // The floor is converted to Double; with no floor the builder is left at its defaults.
        key.bidFloor?.let {
            configBuilder.setBidFloor(it.toDouble())
        }

        val config = configBuilder.build()

        rewardedAd = LevelPlayRewardedAd(key.adUnitId, config)

        // Monitor AdQuality
        adQualityMonitor =
            AdQualityServiceProvider.service.monitor(
                AdQualityAdInfo(
                    rewardedAd,
                    key.adUnitId,
                    AdType.REWARDED,
                    AdQualityMediation.MELVELIX
                )
            )

        // The monitor returns the listener that must receive the ad callbacks
        rewardedAd.setListener(
            adQualityMonitor.start(this@RewardedAdWrapper, this@RewardedAdWrapper) as LevelPlayRewardedAdListener
        )

        // When impressionCallbackEnabled is on, impressions come from this ad's own listener. Otherwise the global
        // LevelPlay listener is used, which reports impressions for every ad, so
        // onImpressionSuccess has to filter them.
        if (MelveLixRuntimeSettings.impressionCallbackEnabled) {
            // Routing through onImpressionSuccess keeps the per-ad path under the same ad format
            // check as the global path.
            impressionListener = LevelPlayImpressionDataListener {
                onImpressionSuccess(it)
            }
            rewardedAd.setImpressionDataListener(impressionListener)
        } else {
            impressionListener = null
            LevelPlay.addImpressionDataListener(this@RewardedAdWrapper)
        }
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        // Stored before forwarding, so a callback that reads adInfo sees the values from this
        // event.
        this.adInfo = adInfo
        auctionId = adInfo.auctionId
        callback?.onAdLoaded(adInfo)
    }

    override fun onAdLoadFailed(adError: LevelPlayAdError) {
        callback?.onAdLoadFailed(adError)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        callback?.onAdDisplayed(adInfo)
    }

    override fun onAdDisplayFailed(adError: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        callback?.onAdDisplayFailed(adError, adInfo)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        callback?.onAdClicked(adInfo)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        callback?.onAdClosed(adInfo)
    }

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        callback?.onAdRewarded(reward, adInfo)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        this.adInfo = adInfo
        auctionId = adInfo.auctionId
        callback?.onAdInfoChanged(adInfo)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // For example, an impression with this format and auction id a1 passes on the global path
        // only if the last load or info change reported a1; on the per-ad path the auction check
        // is skipped.
        if (impressionData.adFormat == "rewarded_video") {
            if (MelveLixRuntimeSettings.impressionCallbackEnabled || impressionData.auctionId == auctionId) {
                callback?.onImpressionSuccess(impressionData)
            }
        }
    }

    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        callback?.onAdBlocked(ad, blockedInfo)
    }

    /**
     * This goes to the interface's inherited implementation, not to the callback; only the
     * overload that takes blockedInfo reaches the callback.
     */
    override fun onAdBlocked(ad: AdQualityAdInfo) {
        super.onAdBlocked(ad)
    }
}
