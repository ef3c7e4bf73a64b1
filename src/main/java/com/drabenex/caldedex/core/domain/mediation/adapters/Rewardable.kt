package com.drabenex.caldedex.core.domain.mediation.adapters

import com.drabenex.caldedex.core.domain.rewarded.RewardListener

/** An adapter whose network tells when the user earns the reward. */
interface Rewardable {
    var rewardListener: RewardListener?
}
