/*
 * Wraps one bidding banner from the ironSource ads SDK behind the BannerAdapter contract. load()
 * builds a request from the weakly held activity, the instance id, the bid payload and the mapped
 * size, then hands it to BannerAdLoader along with a single callbacks object. That object receives
 * the loaded banner and stores it as both bannerAdView and view. It also forwards the load result
 * to loadListener, and clicks and shows to showListener. destroy() detaches the listener and drops
 * both references, so the banner is no longer reachable through view afterwards.
 */
package app.ironsource.adapters

import android.app.Activity
import android.view.View
import app.ironsource.logging.ironSource
import com.drabenex.caldedex.core.domain.banner.BannerAdapter
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.banner.BannerAdLoader
import com.unity3d.ironsourceads.banner.BannerAdLoaderListener
import com.unity3d.ironsourceads.banner.BannerAdRequest
import com.unity3d.ironsourceads.banner.BannerAdView
import com.unity3d.ironsourceads.banner.BannerAdViewListener
import java.lang.ref.WeakReference

internal class BannerBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    var showListener: AdapterShowListener? = null
    override var view: View? = null
    var networkImpressionAware: Boolean = false

    /**
     * Kept apart from view so destroy() can detach the SDK listener. It is set only in
     * onBannerAdLoaded.
     */
    private var bannerAdView: BannerAdView? = null

    /**
     * One instance acts as both the loader listener and the banner's view listener, so load events
     * and interaction events share one path back to this adapter.
     */
    private val adCallbacks = BannerAdCallbacks()

    override fun load() {
        CaldeDexLogger.debug(Category.ironSource()) { loadCalledMessage() }

        val activity = activityWeakReference.get()
        // The activity is only weakly held. If it has been collected, the load fails at once with
        // MISSING_ACTIVITY and a null code, and no SDK request is made.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }

        val adSize: AdSize = bannerSize.toAdSize()

        val adRequest = BannerAdRequest.Builder(activity, instanceId, payload, adSize).build()

        BannerAdLoader.loadAd(adRequest, adCallbacks)
    }

    override fun destroy() {
        // Detaching first stops later click or shown callbacks from reaching showListener after
        // the banner is released.
        bannerAdView?.setListener(null)
        bannerAdView = null
        view = null
    }

    /**
     * Maps the framework size to an SDK size. For example, Tablet becomes a leaderboard and Mrec a
     * medium rectangle. Any size not matched here falls back to the standard banner.
     */
    private fun BannerSize.toAdSize(): AdSize {
        return when (this) {
            BannerSize.Mrec -> AdSize.mediumRectangle()
            BannerSize.Phone -> AdSize.banner()
            BannerSize.Tablet -> AdSize.leaderboard()
            else -> AdSize.banner()
        }
    }

    private inner class BannerAdCallbacks : BannerAdLoaderListener, BannerAdViewListener {
        override fun onBannerAdLoaded(bannerAdView: BannerAdView) {
            CaldeDexLogger.info(Category.ironSource()) { loadedMessage(bannerAdView) }

            // The view listener can only be set once the SDK delivers the banner. Without this
            // call, clicks and shows would never be reported.
            bannerAdView.setListener(this)
            // Both fields are filled before onLoaded runs, so a listener that reads view during
            // that call already finds the banner.
            this@BannerBiddingAdapter.bannerAdView = bannerAdView
            this@BannerBiddingAdapter.view = bannerAdView

            val adInfo = bannerAdView.adInfo
            this@BannerBiddingAdapter.loadListener?.onLoaded(
                AdapterLoadInfo(adInfo.adId)
            )
        }

        override fun onBannerAdLoadFailed(error: IronSourceError) {
            CaldeDexLogger.info(Category.ironSource()) { loadFailedMessage(error) }

            // The SDK's error code and message are carried over unchanged as the code and reason
            // of RequestFailed.
            this@BannerBiddingAdapter.loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, reason = error.errorMessage)
            )
        }

        override fun onBannerAdClicked(bannerAd: BannerAdView) {
            CaldeDexLogger.debug(Category.ironSource()) { clickedMessage(bannerAd) }

            this@BannerBiddingAdapter.showListener?.onClicked()
        }

        override fun onBannerAdShown(bannerAd: BannerAdView) {
            CaldeDexLogger.debug(Category.ironSource()) { shownMessage(bannerAd) }

            this@BannerBiddingAdapter.showListener?.onShowed()
        }
    }

    companion object {
        private fun loadCalledMessage(): String = "Banner bidding adapter load() called"
        private fun loadedMessage(bannerAdView: BannerAdView): String =
            "onBannerAdLoaded: ${bannerAdView.adInfo}"

        private fun loadFailedMessage(error: IronSourceError): String =
            "onBannerAdLoadFailed: $error"

        private fun clickedMessage(bannerAd: BannerAdView): String =
            "onBannerAdClicked: ${bannerAd.adInfo}"

        private fun shownMessage(bannerAd: BannerAdView): String =
            "onBannerAdShown: ${bannerAd.adInfo}"
    }
}
