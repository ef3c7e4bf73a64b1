package com.drabenex.caldedex.core.domain.rewarded

import com.drabenex.caldedex.core.domain.mediation.adapters.InterstitialAdapter

/** Base for rewarded adapters: an interstitial adapter whose network also tells when the user earned the reward. */
abstract class RewardedAdapter : InterstitialAdapter() {
    open var rewardListener: RewardListener? = null
}
