package com.drabenex.caldedex.core.domain.rewarded

/** Hears that the user earned the reward of a shown rewarded ad. */
fun interface RewardListener {
    fun onEarnReward()
}
