/*
 * Loads and shows one IronSource demand-only rewarded video for a single instance id, mapping SDK
 * events onto the adapter's load, show and reward listeners. onLoad installs the shared
 * RewardedEventRouter, claims the id for this adapter's callbacks and only then starts the SDK
 * load; the router delivers events for that id to the inner callbacks, and onDestroy returns the
 * claim.
 */
package com.drabenex.caldedex.mediation.ironsource

import android.app.Activity
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.rewarded.RewardedAdapter
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal class IronSourceRewardedAdapter(
    activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
) : RewardedAdapter() {

    private val activityRef = activityWeakReference
    /**
     * Strong reference that keeps the weakly held registry entry alive while the adapter lives.
     */
    private val callbacks = RewardedCallbacks()

    override fun isReady(): Boolean = IronSource.isISDemandOnlyRewardedVideoAvailable(loadParams.instanceId)

    override fun onLoad() {
        IronSource.setISDemandOnlyRewardedVideoListener(RewardedEventRouter)

        val activity = activityRef.get()
        // A missing activity fails the load before any claim is made, so the id stays free for
        // others.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
            return
        }

        // Claim before loading: if another live RewardedCallbacks, or this one from an earlier
        // load, owns the id, no SDK request is made and ALREADY_LOADED is reported.
        val claimed = RewardedEventRouter.tryClaim(loadParams.instanceId, callbacks)
        if (claimed) {
            IronSource.loadISDemandOnlyRewardedVideo(activity, loadParams.instanceId)
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
        }
    }

    override fun onShowed(activity: Activity) {
        IronSource.showISDemandOnlyRewardedVideo(loadParams.instanceId)
    }

    override fun onDestroy() {
        // Removes the entry only when it still points at this adapter's callbacks.
        RewardedEventRouter.release(
            instanceId = loadParams.instanceId,
            listener = callbacks
        )
    }

    inner class RewardedCallbacks : IronSourceRewardedCallbacks {
        override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        /**
         * Load failures are logged at info level with the load params and passed on with the SDK's
         * code and message.
         */
        override fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
            CaldeDexLogger.info(Category.ironSource) { "onRewardedVideoAdLoadFailed: ${ironSourceError.errorMessage} - $loadParams" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    ironSourceError.errorCode,
                    reason = ironSourceError.errorMessage,
                )
            )
        }

        override fun onRewardedVideoAdOpened(instanceId: String) {
            showListener?.onShowed()
            // The network tells of no impression of its own: the show is the impression, at the waterfall's eCPM.
            showListener?.onNetworkImpression()
        }

        override fun onRewardedVideoAdRewarded(instanceId: String) {
            // The reward goes to its own listener, separate from the show listener's open and
            // close events.
            rewardListener?.onEarnReward()
        }

        override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
            CaldeDexLogger.warning(Category.ironSource) {
                "onRewardedVideoAdShowFailed: ${ironSourceError.errorMessage} - $loadParams"
            }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(ironSourceError.errorCode))
        }

        override fun onRewardedVideoAdClosed(instanceId: String) {
            showListener?.onDismissed()
        }

        override fun onRewardedVideoAdClicked(instanceId: String) {
            showListener?.onClicked()
        }
    }
}
