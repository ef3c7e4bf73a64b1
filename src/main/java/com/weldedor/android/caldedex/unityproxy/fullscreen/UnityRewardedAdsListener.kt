package com.weldedor.android.caldedex.unityproxy.fullscreen

/** The game's listener of the simplified API's rewarded ads: the fullscreen events and the reward; Unity hands in its C# implementation. */
interface UnityRewardedAdsListener : UnityFullScreenListener {
    fun onEarnedReward(placementId: String)
}
