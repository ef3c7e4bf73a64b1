/*
 * Serves as the one interstitial listener given to the IronSource SDK and fans each event out to
 * the callbacks that claimed its instance id.
 */
package com.drabenex.caldedex.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * Each event looks up the live owner of its id at the moment it arrives; if no one claimed the id,
 * or the owner was collected or released, the event is dropped without notice.
 */
internal object InterstitialEventRouter :
    InstanceListenerRegistry<IronSourceInterstitialCallbacks>(),
    ISDemandOnlyInterstitialListener {

    override fun onInterstitialAdReady(instanceId: String) {
        getListener(instanceId)?.onInterstitialAdReady(instanceId)
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        getListener(instanceId)?.onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        getListener(instanceId)?.onInterstitialAdOpened(instanceId)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        getListener(instanceId)?.onInterstitialAdShowFailed(instanceId, error)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        getListener(instanceId)?.onInterstitialAdClicked(instanceId)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        getListener(instanceId)?.onInterstitialAdClosed(instanceId)
    }
}
