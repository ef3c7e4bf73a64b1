/*
 * Acts as the single rewarded-video listener registered with the IronSource SDK and forwards each
 * event to whichever callbacks currently own its instance id.
 */
package com.drabenex.caldedex.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * As an object it holds one registry shared by every rewarded adapter, so one adapter's live claim
 * stops others loading that instance.
 */
internal object RewardedEventRouter :
    InstanceListenerRegistry<IronSourceRewardedCallbacks>(),
    ISDemandOnlyRewardedVideoListener {

    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        getListener(instanceId)?.onRewardedVideoAdLoadSuccess(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        getListener(instanceId)?.onRewardedVideoAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        getListener(instanceId)?.onRewardedVideoAdOpened(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
        getListener(instanceId)?.onRewardedVideoAdShowFailed(instanceId, error)
    }

    override fun onRewardedVideoAdRewarded(instanceId: String) {
        // Events whose id has no live owner, such as a reward arriving after the adapter was
        // destroyed, are dropped.
        getListener(instanceId)?.onRewardedVideoAdRewarded(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        getListener(instanceId)?.onRewardedVideoAdClosed(instanceId)
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        getListener(instanceId)?.onRewardedVideoAdClicked(instanceId)
    }
}
