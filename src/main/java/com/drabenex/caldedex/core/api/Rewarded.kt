package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/** A rewarded placement of the classic API; its listener also hears the reward earned. */
class Rewarded private constructor(placementId: String) : FullscreenAd<Rewarded.Listener>(placementId, AdType.REWARDED) {
    interface Listener : FullscreenAd.Listener {
        fun onEarnedReward()
    }

    companion object {
        @JvmStatic
        fun create(placementId: String): Rewarded = Rewarded(placementId)
    }
}
