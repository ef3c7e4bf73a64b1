package com.weldedor.android.caldedex.core.api

/**
 * The simplified API's rewarded ads.
 */
interface RewardedAds : FullscreenFormat<RewardedAds.Listener> {
    interface Listener : FullscreenListener {
        fun onEarnedReward(placementId: String)
    }
}
