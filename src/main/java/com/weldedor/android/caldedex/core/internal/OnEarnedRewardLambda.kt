package com.weldedor.android.caldedex.core.internal

/**
 * Holds the placement, show details and reward name so that a later call can track the earned
 * reward through the notifier's tracker and return the event.
 */
class OnEarnedRewardLambda(private val notifier: NotifierService, private val placement: ImpressionInfo, private val adapterInfo: ShowDetails, private val rewardName: String) {
    suspend operator fun invoke(): AdQualityEvent {
        return notifier.tracker.trackEarnedReward(placement, adapterInfo, rewardName = rewardName)
    }
}
