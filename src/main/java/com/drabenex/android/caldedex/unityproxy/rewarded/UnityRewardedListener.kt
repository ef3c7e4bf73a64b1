package com.drabenex.android.caldedex.unityproxy.rewarded

import com.drabenex.android.caldedex.unityproxy.interstitial.UnityInterstitialListener

/** The game's listener of a classic Rewarded placement: the interstitial's events and the reward; Unity hands in its C# implementation. */
interface UnityRewardedListener : UnityInterstitialListener {
    fun onEarnedReward()
}
