/*
 * Adapts one LevelPlay interstitial ad unit to whichever AdEventListener currently owns it,
 * forwarding each ad callback to that owner or dropping it when no owner is set. The init block
 * builds the ad with an optional bid floor and registers it with the ad quality service. It then
 * installs, as the ad's listener, the object that monitor.start returns when given this controller
 * for both roles. Load and info-change callbacks record the latest ad info and auction id, which
 * the impression handler later uses to filter impressions. MelveLixAdRegistry assigns and clears
 * the owner, so events that arrive while no owner is set are lost.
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
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class InterstitialAdController(private val key: MelveLixAdKey) : LevelPlayInterstitialAdListener,
    LevelPlayImpressionDataListener,
    AdQualityAdMonitorListener {

    /**
     * The registry swaps this from other threads while SDK callbacks read it, hence volatile; each
     * callback reads it once through ?. so a null owner silently drops the event.
     */
    @Volatile
    var owner: AdEventListener? = null

    @Volatile
    var lastAdInfo: LevelPlayAdInfo? = null
        private set

    /**
     * Auction id of the most recent load or info change; in global-listener mode it is the only
     * way to tell this unit's impressions from other units'.
     */
    @Volatile
    private var auctionId: String? = null

    val ad: LevelPlayInterstitialAd
    val monitor: AdQualityAdMonitor
    private val impressionDataListener: LevelPlayImpressionDataListener?

    init {
        val configBuilder = LevelPlayInterstitialAd.Config.Builder()
        key.bidFloor?.let { bidFloor -> configBuilder.setBidFloor(bidFloor) }

        ad = LevelPlayInterstitialAd(key.adUnitId, configBuilder.build())
        monitor = AdQualityServiceProvider.service.monitor(
            AdQualityAdInfo(
                ad = ad,
                adUnitId = key.adUnitId,
                adType = AdType.INTERSTITIAL,
                mediation = AdQualityMediation.MELVELIX,
            )
        )

        ad.setListener(monitor.start(this, this) as LevelPlayInterstitialAdListener)
        // When the setting is on, impressions are delivered through this ad's own listener;
        // otherwise the controller joins the app-wide LevelPlay listener and receives impressions
        // from every ad unit.
        if (MelveLixRuntimeSettings.impressionCallbackEnabled) {
            impressionDataListener = LevelPlayImpressionDataListener { impressionData ->
                onImpressionSuccess(impressionData)
            }
            ad.setImpressionDataListener(impressionDataListener)
        } else {
            impressionDataListener = null
            LevelPlay.addImpressionDataListener(this)
        }
    }

    override fun onAdBlocked(info: AdQualityAdInfo) {
        super<AdQualityAdMonitorListener>.onAdBlocked(info)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        owner?.onAdClicked(adInfo)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        owner?.onAdClosed(adInfo)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        owner?.onAdDisplayFailed(error, adInfo)
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        owner?.onAdDisplayed(adInfo)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        lastAdInfo = adInfo
        auctionId = adInfo.getAuctionId()
        owner?.onAdInfoChanged(adInfo)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        owner?.onAdLoadFailed(error)
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        lastAdInfo = adInfo
        auctionId = adInfo.getAuctionId()
        owner?.onAdLoaded(adInfo)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // Example: in global mode an interstitial impression with auction id X is forwarded only
        // if the last load or info change reported X; an impression of any other format is never
        // forwarded.
        if (impressionData.adFormat == "interstitial" && (MelveLixRuntimeSettings.impressionCallbackEnabled ||
                    impressionData.getAuctionId() == auctionId)
        ) {
            owner?.onImpressionSuccess(impressionData)
        }
    }

    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
        owner?.onAdBlocked(ad, blockedInfo)
    }
}
