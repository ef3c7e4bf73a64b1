/*
 * Adapts one bidding interstitial from the ironSource ads SDK to the InterstitialAdapter base.
 * onLoad() requests an ad by instance id and bid payload through InterstitialAdLoader. The
 * callbacks object keeps the delivered ad, which isReady() and onShowed() then use, and reports
 * the outcome to loadListener. When the ad is shown, the same callbacks object is attached as the
 * ad's listener and relays shown, clicked, failed and dismissed events to showListener.
 * onDestroy() detaches that listener and forgets the ad; after that, isReady() returns false and
 * onShowed() does nothing.
 */
package app.ironsource.adapters

import android.app.Activity
import app.ironsource.logging.ironSource
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.interstitial.InterstitialAdListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdRequest
import java.lang.ref.WeakReference

internal class InterstitialBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
) : InterstitialAdapter() {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Returns false while no ad is held, that is before a successful load and after onDestroy().
     * Otherwise the SDK ad's own readiness decides.
     */
    override fun isReady(): Boolean = interstitialAd?.isReadyToShow ?: false

    /**
     * Set only by onInterstitialAdLoaded. A later successful load replaces the earlier ad.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Shared by the loader and the loaded ad, so load results and show events arrive at one object
     * that can reach this adapter's listeners.
     */
    private val adCallbacks = InterstitialAdCallbacks()

    override fun onLoad() {
        CaldeDexLogger.debug(Category.ironSource()) { loadCalledMessage() }

        val activity = activityWeakReference.get()
        // A collected activity ends the load at once with MISSING_ACTIVITY and a null code, and no
        // SDK request is made. The request itself is built without the activity.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }

        val adRequest = InterstitialAdRequest.Builder(instanceId, payload).build()

        InterstitialAdLoader.loadAd(adRequest, adCallbacks)
    }

    override fun onShowed(activity: Activity) {
        CaldeDexLogger.debug(Category.ironSource()) { showedMessage() }
        // The listener is attached right before show so that shown, click, failure and dismiss
        // events reach showListener. If no ad is held, both calls are skipped and no callback
        // follows.
        interstitialAd?.setListener(adCallbacks)
        interstitialAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching before dropping the reference keeps late SDK events from reaching the
        // listeners of a destroyed adapter.
        interstitialAd?.setListener(null)
        interstitialAd = null
    }

    private inner class InterstitialAdCallbacks : InterstitialAdLoaderListener,
        InterstitialAdListener {
        override fun onInterstitialAdLoaded(interstitialAd: InterstitialAd) {
            CaldeDexLogger.info(Category.ironSource()) { loadedMessage(interstitialAd) }
            // The ad is stored before onLoaded is called, so isReady() already sees it inside that
            // callback.
            this@InterstitialBiddingAdapter.interstitialAd = interstitialAd
            this@InterstitialBiddingAdapter.loadListener?.onLoaded(
                AdapterLoadInfo(interstitialAd.adInfo.adId)
            )
        }

        override fun onInterstitialAdLoadFailed(error: IronSourceError) {
            CaldeDexLogger.info(Category.ironSource()) { loadFailedMessage(error) }

            // The SDK's error code and message are carried over as the code and reason of
            // RequestFailed. No ad is stored on this path.
            this@InterstitialBiddingAdapter.loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, reason = error.errorMessage)
            )
        }

        override fun onInterstitialAdClicked(interstitialAd: InterstitialAd) {
            CaldeDexLogger.debug(Category.ironSource()) { clickedMessage(interstitialAd) }

            this@InterstitialBiddingAdapter.showListener?.onClicked()
        }

        override fun onInterstitialAdShown(interstitialAd: InterstitialAd) {
            CaldeDexLogger.debug(Category.ironSource()) { shownMessage(interstitialAd) }

            // onShowed is reported before the impression, so the listener always sees the show
            // first.
            this@InterstitialBiddingAdapter.showListener?.onShowed()
            // The network tells of no impression of its own: the show is the impression, at the waterfall's eCPM.
            this@InterstitialBiddingAdapter.showListener?.onNetworkImpression()
        }

        override fun onInterstitialAdFailedToShow(interstitialAd: InterstitialAd, error: IronSourceError) {
            CaldeDexLogger.warning(Category.ironSource()) { failedToShowMessage(interstitialAd, error) }

            // The error code and message map to adapterCode and errorName. The stored ad is kept,
            // so isReady() still defers to the SDK after a failed show.
            this@InterstitialBiddingAdapter.showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.errorCode,
                    errorName = error.errorMessage
                )
            )
        }

        override fun onInterstitialAdDismissed(interstitialAd: InterstitialAd) {
            CaldeDexLogger.debug(Category.ironSource()) { dismissedMessage(interstitialAd) }

            // This is the last event of a show cycle, and it is relayed as is. The stored ad is
            // neither cleared nor detached here; only onDestroy() does that.
            this@InterstitialBiddingAdapter.showListener?.onDismissed()
        }
    }

    companion object {
        private fun loadCalledMessage(): String = "Interstitial bidding adapter load() called"
        private fun loadedMessage(interstitialAd: InterstitialAd): String =
            "onInterstitialAdLoaded: ${interstitialAd.adInfo}"

        private fun loadFailedMessage(error: IronSourceError): String =
            "onInterstitialAdLoadFailed: $error"

        private fun showedMessage(): String =
            "Interstitial bidding adapter onShowed() called"

        private fun clickedMessage(interstitialAd: InterstitialAd): String =
            "onInterstitialAdClicked: ${interstitialAd.adInfo}"

        private fun shownMessage(interstitialAd: InterstitialAd): String =
            "onInterstitialAdShown: ${interstitialAd.adInfo}"

        private fun failedToShowMessage(interstitialAd: InterstitialAd, error: IronSourceError): String =
            "onInterstitialAdFailedToShow: interstitialAd=${interstitialAd.adInfo}, $error"

        private fun dismissedMessage(interstitialAd: InterstitialAd): String =
            "onInterstitialAdDismissed: ${interstitialAd.adInfo}"
    }
}
