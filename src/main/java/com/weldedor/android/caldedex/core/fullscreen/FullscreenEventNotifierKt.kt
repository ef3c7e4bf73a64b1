/*
 * Adds the reward event for rewarded-ad listeners, queued through the notifier's executor the same
 * way as its other events.
 */
package com.weldedor.android.caldedex.core.fullscreen

import com.weldedor.android.caldedex.core.api.RewardedAds

internal fun FullscreenEventNotifier<RewardedAds.Listener>.onEarnedReward(placement: String) =
    runOnMainThread { doOnEarnedReward(placement) }

private fun FullscreenEventNotifier<RewardedAds.Listener>.doOnEarnedReward(placement: String) =
    listeners.forEach { listener ->
        listener.onEarnedReward(placement)
    }
