package com.drabenex.caldedex.core.api.entities

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/**
 * A moment where the game could have shown a full-screen ad, in an optional ad space.
 */
class AdOpportunityEvent private constructor(
    val adType: AdType,
    val adSpace: String?,
) {
    override fun toString(): String = "AdOpportunityEvent(adType=$adType, adSpace=$adSpace)"

    companion object {
        @JvmStatic
        fun interstitial(adSpace: String? = null) = AdOpportunityEvent(AdType.INTERSTITIAL, adSpace)

        @JvmStatic
        fun rewarded(adSpace: String? = null) = AdOpportunityEvent(AdType.REWARDED, adSpace)

        @JvmStatic
        fun appOpen(adSpace: String? = null) = AdOpportunityEvent(AdType.APP_OPEN, adSpace)
    }
}
