/*
 * Wraps one LevelPlay banner view so the mediation layer can load it, get its load, show, click
 * and impression events, and learn when ad-quality monitoring blocks it. load() builds the view
 * from the banner size and load params, then routes the view's callbacks through an ad-quality
 * monitor to the inner BannerViewListener, which turns them into loadListener and showListener
 * calls. A successful load registers the adapter in AuctionAdapterRegistry under its auction ID so
 * impression data can find it later, and destroy() removes it again. The listeners are plain
 * properties set by the caller, and load and show events are dropped while the matching listener
 * is null.
 */
package melvelix.adapter

import android.app.Application
import android.view.View
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdInfo
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitor
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityAdMonitorListener
import com.drabenex.caldedex.core.domain.adquality.domain.entities.AdQualityMediation
import com.drabenex.caldedex.core.domain.adquality.infrastructure.service.AdQualityServiceProvider
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.mediation.melvelix.MelveLixLoadParams
import com.drabenex.caldedex.mediation.melvelix.MelveLixRuntimeSettings
import com.drabenex.caldedex.mediation.melvelix.aps.MelveLixMediationAPS
import com.drabenex.caldedex.mediation.melvelix.isInvalid
import com.drabenex.caldedex.mediation.melvelix.getEcpm
import com.drabenex.caldedex.mediation.melvelix.melveLixCategory
import com.drabenex.caldedex.mediation.melvelix.toAdapterExpirationInfo
import com.drabenex.caldedex.mediation.melvelix.toAdapterImpressionInfo
import com.drabenex.caldedex.mediation.melvelix.toExtrasMap
import com.drabenex.caldedex.mediation.melvelix.toMelveLixAdSize
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import applovin.adapter.ExpirationDispatcher

/**
 * Loads one MelveLix banner for the mediation layer and forwards load, show, impression and
 * ad-quality expiration events to the assigned listeners.
 */
internal class MelveLixBannerAdapter(
  private val application: Application,
  private val bannerSize: BannerSize,
  private val loadParams: MelveLixLoadParams
) : BannerAdapter, Expirable {

  /**
   * Set to the created banner view by load(); stays null until then, and also when load() stops at
   * the size check.
   */
  override var view: View? = null
  /**
   * Receives display failures, clicks, expand and collapse events and network impressions.
   */
  var showListener: AdapterShowListener? = null
  override var loadListener: LoadableListener? = null
  /**
   * Set by load() from the ad-quality service; what its start() returns is the listener actually
   * installed on the view.
   */
  private var adQualityMonitor: AdQualityAdMonitor? = null
  private var bannerViewListener: LevelPlayBannerAdViewListener? = null
  private var impressionDataListener: LevelPlayImpressionDataListener? = null
  /**
   * The view this adapter owns; destroy() destroys it and sets this back to null, so a second
   * destroy() does not touch the view again.
   */
  private var bannerAdView: LevelPlayBannerAdView? = null
  /**
   * Keeps the expiration listener and delivers the expirations raised by onAdBlocked;
   * expirationListener reads and writes through it.
   */
  private val expirationHolder = ExpirationDispatcher()
  override var expirationListener: AdapterExpirationListener?
    get() = expirationHolder.listener
    set(value) {
      expirationHolder.setListener(value)
    }
  var networkImpressionAware: Boolean = true

  /**
   * One instance serves as both the view listener and the ad-quality listener, which is why
   * start() receives it twice.
   */
  private val bannerListener = BannerViewListener()

  override fun load() {
    CaldeDexLogger.debug(Category.melveLixCategory) {
      "~Banner load"
    }

    // A null size ends the load with InvalidConfiguration before any view is created, so nothing
    // is left to clean up in that case.
    val melveLixAdSize = bannerSize.toMelveLixAdSize(application)
    if (melveLixAdSize == null) {
      CaldeDexLogger.warning(Category.melveLixCategory) {
        "Failed to retrieve adSize, probably due to adaptive."
      }
      loadListener?.onFailedToLoad(AdapterLoadError.InvalidConfiguration)
      return
    }

    val melveLixBannerAdView = createBannerAd(melveLixAdSize)
    // Sets the APS network data for the configured slot before loadAd() is called at the end of
    // this method.
    MelveLixMediationAPS.setMelveLixAPSNetworkDataFor(loadParams.apsSlotId)

    // Autorefresh is set explicitly either way, so the view's refresh state always follows the
    // load params.
    if (loadParams.enableAutorefresh) {
      CaldeDexLogger.debug(Category.melveLixCategory) {
        "~Banner - Resume autorefresh"
      }
      melveLixBannerAdView.resumeAutoRefresh()
    } else {
      CaldeDexLogger.debug(Category.melveLixCategory) {
        "~Banner - Pause autorefresh"
      }
      melveLixBannerAdView.pauseAutoRefresh()
    }

    val adQualityAdInfo = AdQualityAdInfo(
      ad = melveLixBannerAdView,
      adUnitId = loadParams.adUnitId,
      adType = AdType.BANNER,
      mediation = AdQualityMediation.MELVELIX
    )

    adQualityMonitor = AdQualityServiceProvider.service.monitor(adQualityAdInfo)
    // The view gets the monitor's returned listener, not bannerListener itself, so every view
    // callback passes through ad-quality monitoring before it reaches BannerViewListener.
    bannerViewListener = adQualityMonitor?.start(bannerListener, bannerListener) as LevelPlayBannerAdViewListener
    melveLixBannerAdView.setBannerListener(bannerViewListener)
    // Attached before loadAd(); it does nothing when the impression callback setting is off.
    attachImpressionListener(melveLixBannerAdView)

    // Stored before the request starts, so a destroy() while loading still reaches the view.
    this.bannerAdView = melveLixBannerAdView
    view = bannerAdView

    melveLixBannerAdView.loadAd()
  }

  private fun createBannerAd(melveLixAdSize: LevelPlayAdSize): LevelPlayBannerAdView {
    val config = createConfig(melveLixAdSize)
    return LevelPlayBannerAdView(application, loadParams.adUnitId, config)
  }

  /**
   * Bid floor and placement name are set only when the load params supply them; otherwise the
   * builder keeps its own values.
   */
  private fun createConfig(melveLixAdSize: LevelPlayAdSize): LevelPlayBannerAdView.Config {
    val config =
      LevelPlayBannerAdView.Config.Builder()
        .setAdSize(melveLixAdSize)

    loadParams.priceFloor?.let { config.setBidFloor(it) }
    loadParams.adSpace?.let { config.setPlacementName(it) }

    return config.build()
  }

  private inner class BannerViewListener : LevelPlayBannerAdViewListener, AdQualityAdMonitorListener {

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
      // An ad reported as loaded but judged invalid becomes a load failure, so the caller never
      // gets onLoaded for it.
      if (adInfo.isInvalid()) {
        CaldeDexLogger.error(Category.melveLixCategory) {
          "~Banner onAdLoaded but ad is invalid. LoadInfo $loadParams - AdInfo $adInfo"
        }
        loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(100301, "invalid_ad"))
      } else {
        CaldeDexLogger.info(Category.melveLixCategory) {
          "~Banner onAdLoaded: $adInfo"
        }
        // Registering by auction ID lets AuctionAdapterRegistry.dispatchImpression route this
        // auction's impression data back to notifyImpression.
        AuctionAdapterRegistry.registerAdapter(auctionId = adInfo.auctionId, adapter = this@MelveLixBannerAdapter)

        // The eCPM read from the ad info travels as extras alongside the reporting sub-network.
        loadListener?.onLoaded(
          AdapterLoadInfo(
            null,
            subNetwork = adInfo.adNetwork,
            extras = adInfo.getEcpm().toExtrasMap()
          )
        )
      }
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
      CaldeDexLogger.info(Category.melveLixCategory) {
        "~Banner onAdLoadFailed: $error"
      }
      // The SDK's error code and message are passed unchanged into the load failure.
      loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, error.errorMessage))
    }

    override fun onAdBlocked(ad: AdQualityAdInfo, blockedInfo: AdQualityAdBlockedInfo) {
      CaldeDexLogger.info(Category.melveLixCategory) {
        "~Banner onAdBlocked for adUnitId: ${ad.adUnitId}. Info: $blockedInfo"
      }
      // A block from ad-quality monitoring is reported as an expiration through expirationHolder,
      // not as a show failure.
      expirationHolder.onExpired(blockedInfo.toAdapterExpirationInfo())
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
      CaldeDexLogger.debug(Category.melveLixCategory) {
        "~Banner onAdDisplayed: $adInfo"
      }
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
      CaldeDexLogger.debug(Category.melveLixCategory) {
        "~Banner onAdDisplayFailed: error=$error, adInfo=$adInfo"
      }
      // Display failures carry the SDK's code and message to showListener.
      showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.errorMessage))
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
      CaldeDexLogger.debug(Category.melveLixCategory) {
        "~Banner onAdClicked: $adInfo"
      }
      showListener?.onClicked()
    }

    /**
     * Collapse maps to onDismissed and expand to onShowed, so showListener's show lifecycle
     * follows the banner's expanded state.
     */
    override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
      CaldeDexLogger.debug(Category.melveLixCategory) {
        "~Banner onAdCollapsed: $adInfo"
      }
      showListener?.onDismissed()
    }

    override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
      CaldeDexLogger.debug(Category.melveLixCategory) {
        "~Banner onAdExpanded: $adInfo"
      }
      showListener?.onShowed()
    }

    override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
      CaldeDexLogger.debug(Category.melveLixCategory) {
        "~Banner onAdLeftApplication: $adInfo"
      }
    }
  }

  override fun destroy() {
    CaldeDexLogger.debug(Category.melveLixCategory) {
      "~Banner destroy"
    }
    // Unregistering first stops the registry from routing later impressions to an adapter whose
    // view is being destroyed.
    AuctionAdapterRegistry.unregisterAdapter(this)
    bannerAdView?.destroy()

    // Clears the impression listener only under the same setting that made
    // attachImpressionListener attach it.
    if (MelveLixRuntimeSettings.impressionCallbackEnabled) {
      impressionDataListener = null
      bannerAdView?.setImpressionDataListener(null)
    }

    bannerAdView = null
  }

  /**
   * Called by AuctionAdapterRegistry; forwards the same way ImpressionDataListener does, so both
   * routes end in showListener.onNetworkImpression.
   */
  fun notifyImpression(impressionData: LevelPlayImpressionData) {
    CaldeDexLogger.info(Category.melveLixCategory) {
      "~Banner onAdImpression: $impressionData"
    }
    showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
  }

  private fun attachImpressionListener(bannerAd: LevelPlayBannerAdView) {
    if (!MelveLixRuntimeSettings.impressionCallbackEnabled) {
      return
    }

    // The listener is kept in impressionDataListener so destroy() can clear it later.
    impressionDataListener = ImpressionDataListener().apply {
      bannerAd.setImpressionDataListener(this)
    }
  }

  private inner class ImpressionDataListener : LevelPlayImpressionDataListener {

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
      CaldeDexLogger.info(Category.melveLixCategory) {
        "~Banner onAdImpression: $impressionData"
      }
      showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
    }
  }
}
