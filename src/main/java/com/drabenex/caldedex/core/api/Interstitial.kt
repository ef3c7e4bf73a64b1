package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/** An interstitial placement of the classic API. */
class Interstitial private constructor(placementId: String) : FullscreenAd<Interstitial.Listener>(placementId, AdType.INTERSTITIAL) {
    interface Listener : FullscreenAd.Listener

    companion object {
        @JvmStatic
        fun create(placementId: String): Interstitial = Interstitial(placementId)
    }
}
