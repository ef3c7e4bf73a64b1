/*
 * Wraps one MAX banner view for the ad unit chosen at construction. The constructors pass their
 * settings to the view as extra parameters and set its listeners. load stores a callback for that
 * one load. The MAX listener calls it with the ad or the mapped error, then drops it. Clicks and
 * revenue events go to showListener, whichever load they come from. destroy drops any pending
 * callback before it destroys the view.
 */
package applovin.adapter

import android.content.Context
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/** The MAX network's callers build the banner holder under this name too. */
typealias BannerAdapterState = BannerAdHolder

/**
 * A MAX banner (MaxAdView) of one ad unit (the bid id when no unit is given): load tells the callback of the ad or
 * the failure; once shown, the banner's impressions and clicks go to the show listener.
 */
class BannerAdHolder(
    adID: String,
    adUnitId: String?,
    size: BannerSize,
    private val tag: String,
    customData: Map<String, String>,
    allowStretchedBanners: Boolean,
    renderImmediately: Boolean,
    autoRetryEnabled: Boolean,
    context: Context,
    listener: Map<String, Any?>,
) {
    /**
     * Exactly one of these methods is called for each load that MAX answers, and then the holder
     * forgets the callback.
     */
    interface BannerLoadCallback {
        fun onLoadFailed(error: AdapterLoadError.RequestFailed)
        fun onLoaded(ad: MaxAd)
    }

    /** The postbid network's banner: its ad unit, shown for the ad space, refreshed by MAX only if asked. */
    constructor(
        context: Context,
        adUnit: String,
        adSpace: String?,
        adSize: BannerSize,
        logTag: String,
        extras: Map<String, Any?>,
        enableAdRefresh: Boolean,
        enableAdRefreshModify: Boolean,
        disableRetry: Boolean,
        loadParams: Map<String, String>,
    ) : this(adUnit, adUnit, adSize, logTag, loadParams, false, true, !disableRetry, context, extras) {
        // The body of this constructor runs after the primary constructor and the init block, so
        // maxAdView already exists here. The ad unit is passed as both adID and adUnitId, so it is
        // always the unit loaded.
        updateAdSpace(adSpace)
        if (!enableAdRefresh) {
            // This parameter is set only when refresh is off and enableAdRefreshModify asks for
            // it, before auto refresh is stopped.
            if (enableAdRefreshModify) maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            maxAdView.stopAutoRefresh()
        }
    }

    @JvmField val adView: View
    @JvmField val expirationHolder = ExpirationDispatcher()
    @JvmField var networkImpressionAware = true
    @JvmField var loadListener: LoadableListener? = null
    @JvmField var showListener: AdapterShowListener? = null
    /**
     * An Mrec size picks the MREC format, and every other size picks BANNER.
     */
    private val maxAdView = MaxAdView(adUnitId ?: adID, if (size is BannerSize.Mrec) MaxAdFormat.MREC else MaxAdFormat.BANNER, context)
    /**
     * This callback is waiting for a load result, and it is null when no load is pending.
     */
    private var callback: BannerLoadCallback? = null

    init {
        adView = maxAdView
        customData.forEach { (key, value) -> maxAdView.setExtraParameter(key, value) }
        // Local extras keep their values as objects, while the customData above become string
        // extra parameters.
        listener.forEach { (key, value) -> maxAdView.setLocalExtraParameter(key, value) }
        if (!autoRetryEnabled) maxAdView.setExtraParameter("disable_auto_retries", "true")
        maxAdView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // Clearing the callback means that a later loaded event, such as an auto refresh,
                // reaches no caller.
                callback?.onLoaded(ad)
                callback = null
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                CaldeDexLogger.info(tag) { "banner $adUnitId failed: ${MaxAdMapper.errorToString(error)}" }
                // The error code, the message and the mediated network's message go into
                // RequestFailed.
                callback?.onLoadFailed(AdapterLoadError.RequestFailed(error.code, error.message, error.mediatedNetworkErrorMessage))
                callback = null
            }

            override fun onAdDisplayed(ad: MaxAd) = Unit
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = Unit
            override fun onAdHidden(ad: MaxAd) = Unit
            override fun onAdClicked(ad: MaxAd) { showListener?.onClicked() }
            override fun onAdExpanded(ad: MaxAd) = Unit
            override fun onAdCollapsed(ad: MaxAd) = Unit
        })
        // Each revenue event is reported as a network impression, with the eCPM worked out by
        // MaxAdMapper and the network that MAX names.
        maxAdView.setRevenueListener { ad ->
            showListener?.onNetworkImpression(
                com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterImpressionInfo(
                    MaxAdMapper.calculateEcpm(ad), mapOf("reported_sub_network" to ad.networkName)
                )
            )
        }
    }

    fun load(callback: BannerLoadCallback) {
        // A second load before the first one answers replaces the callback, so the first caller
        // never hears the result.
        this.callback = callback
        maxAdView.loadAd()
    }

    /**
     * The ad space becomes the placement name of the MAX view.
     */
    fun updateAdSpace(adSpace: String?) = maxAdView.setPlacement(adSpace)

    fun destroy() {
        // The callback is cleared first, so no load result reaches the caller after destroy.
        callback = null
        maxAdView.destroy()
    }
}
