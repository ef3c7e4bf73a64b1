/*
 * Adapts one bidding rewarded ad from the ironSource ads SDK to the RewardedAdapter base. onLoad()
 * requests an ad by instance id and bid payload through RewardedAdLoader. The callbacks object
 * keeps the delivered ad for isReady() and onShowed() and reports the outcome to loadListener.
 * When the ad is shown, that object becomes the ad's listener and relays shown, clicked, failed
 * and dismissed events to showListener, while an earned reward goes to rewardListener. onDestroy()
 * detaches the listener and forgets the ad, after which isReady() returns false and onShowed()
 * does nothing.
 */
package app.ironsource.adapters

import android.app.Activity
import app.ironsource.logging.ironSource
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.rewarded.RewardedAd
import com.unity3d.ironsourceads.rewarded.RewardedAdListener
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader
import com.unity3d.ironsourceads.rewarded.RewardedAdLoaderListener
import com.unity3d.ironsourceads.rewarded.RewardedAdRequest
import java.lang.ref.WeakReference

internal class RewardedBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
) : RewardedAdapter() {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Returns false while no ad is held, that is before a successful load and after onDestroy().
     * Otherwise the SDK ad's own readiness decides.
     */
    override fun isReady(): Boolean = rewardedAd?.isReadyToShow ?: false

    /**
     * Set only by onRewardedAdLoaded. A later successful load replaces the earlier ad.
     */
    private var rewardedAd: RewardedAd? = null

    /**
     * Shared by the loader and the loaded ad, so load results, show events and the reward all
     * arrive at one object that reaches this adapter's listeners.
     */
    private val adCallbacks = RewardedAdCallbacks()

    override fun onLoad() {
        CaldeDexLogger.debug(Category.ironSource()) { loadCalledMessage() }

        val activity = activityWeakReference.get()
        // A collected activity ends the load at once with MISSING_ACTIVITY and a null code, and no
        // SDK request is made. The request itself is built without the activity.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY"))
            return
        }

        val adRequest = RewardedAdRequest.Builder(instanceId, payload).build()

        RewardedAdLoader.loadAd(adRequest, adCallbacks)
    }

    override fun onShowed(activity: Activity) {
        CaldeDexLogger.debug(Category.ironSource()) { showedMessage() }
        // The listener is attached right before show so that shown, click, failure, dismiss and
        // reward events reach this adapter. If no ad is held, both calls are skipped and no
        // callback follows.
        rewardedAd?.setListener(adCallbacks)
        rewardedAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching before dropping the reference keeps a late reward or dismiss event from
        // reaching the listeners of a destroyed adapter.
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    private inner class RewardedAdCallbacks : RewardedAdLoaderListener, RewardedAdListener {
        override fun onRewardedAdLoaded(rewardedAd: RewardedAd) {
            CaldeDexLogger.info(Category.ironSource()) { loadedMessage(rewardedAd) }
            // The ad is stored before onLoaded is called, so isReady() already sees it inside that
            // callback.
            this@RewardedBiddingAdapter.rewardedAd = rewardedAd
            this@RewardedBiddingAdapter.loadListener?.onLoaded(
                AdapterLoadInfo(rewardedAd.adInfo.adId)
            )
        }

        override fun onRewardedAdLoadFailed(error: IronSourceError) {
            CaldeDexLogger.info(Category.ironSource()) { loadFailedMessage(error) }

            // The SDK's error code and message are carried over as the code and reason of
            // RequestFailed. No ad is stored on this path.
            this@RewardedBiddingAdapter.loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorCode, reason = error.errorMessage)
            )
        }

        override fun onRewardedAdClicked(rewardedAd: RewardedAd) {
            CaldeDexLogger.debug(Category.ironSource()) { clickedMessage(rewardedAd) }

            this@RewardedBiddingAdapter.showListener?.onClicked()
        }

        override fun onRewardedAdShown(rewardedAd: RewardedAd) {
            CaldeDexLogger.debug(Category.ironSource()) { shownMessage(rewardedAd) }

            this@RewardedBiddingAdapter.showListener?.onShowed()
            // The network tells of no impression of its own: the show is the impression, at the waterfall's eCPM.
            this@RewardedBiddingAdapter.showListener?.onNetworkImpression()
        }

        override fun onRewardedAdFailedToShow(rewardedAd: RewardedAd, error: IronSourceError) {
            CaldeDexLogger.warning(Category.ironSource()) { failedToShowMessage(rewardedAd, error) }

            // The error code and message map to adapterCode and errorName. The stored ad is kept,
            // so isReady() still defers to the SDK after a failed show.
            this@RewardedBiddingAdapter.showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    adapterCode = error.errorCode,
                    errorName = error.errorMessage
                )
            )
        }

        override fun onRewardedAdDismissed(rewardedAd: RewardedAd) {
            CaldeDexLogger.debug(Category.ironSource()) { dismissedMessage(rewardedAd) }

            // The dismissal is relayed as is. The stored ad is neither cleared nor detached here;
            // only onDestroy() does that.
            this@RewardedBiddingAdapter.showListener?.onDismissed()
        }


        override fun onUserEarnedReward(rewardedAd: RewardedAd) {
            CaldeDexLogger.info(Category.ironSource()) { earnedRewardMessage(rewardedAd) }

            // The reward goes only to rewardListener, not to showListener. Reward and dismissal
            // therefore arrive as separate calls, in whatever order the SDK sends them.
            this@RewardedBiddingAdapter.rewardListener?.onEarnReward()
        }
    }

    companion object {
        private fun loadCalledMessage(): String = "Rewarded bidding adapter load() called"
        private fun loadedMessage(rewardedAd: RewardedAd): String =
            "onRewardedAdLoaded: ${rewardedAd.adInfo}"

        private fun loadFailedMessage(error: IronSourceError): String =
            "onRewardedAdLoadFailed: $error"

        private fun showedMessage(): String =
            "Rewarded bidding adapter onShowed() called"

        private fun clickedMessage(rewardedAd: RewardedAd): String =
            "onRewardedAdClicked: ${rewardedAd.adInfo}"

        private fun shownMessage(rewardedAd: RewardedAd): String =
            "onRewardedAdShown: ${rewardedAd.adInfo}"

        private fun failedToShowMessage(rewardedAd: RewardedAd, error: IronSourceError): String =
            "onRewardedAdFailedToShow: rewardedAd=${rewardedAd.adInfo}, $error"

        private fun dismissedMessage(rewardedAd: RewardedAd): String =
            "onRewardedAdDismissed: ${rewardedAd.adInfo}"

        private fun earnedRewardMessage(rewardedAd: RewardedAd): String =
            "onUserEarnedReward: ${rewardedAd.adInfo}"
    }
}
