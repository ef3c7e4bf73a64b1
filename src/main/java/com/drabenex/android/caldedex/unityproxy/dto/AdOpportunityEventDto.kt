package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import java.util.Locale

/**
 * Data transfer object used to build an AdOpportunityEvent from Unity data.
 */
class AdOpportunityEventDto(
    val adType: String,
    val adSpace: String?
) {

    /**
     * It creates an AdOpportunityEvent model from the struct data of this class
     */
    internal fun toAdOpportunityEvent(): AdOpportunityEvent? {
        // Locale.ENGLISH keeps the lowercasing independent of the device locale; under Turkish
        // rules "INTERSTITIAL" would not lowercase to plain ASCII.
        val supported = adType.lowercase(Locale.ENGLISH)
        // Any other type, such as banner, gives null.
        return when {
            supported == AdType.INTERSTITIAL.value -> AdOpportunityEvent.interstitial(adSpace)
            supported == AdType.REWARDED.value -> AdOpportunityEvent.rewarded(adSpace)
            supported == AdType.APP_OPEN.value -> AdOpportunityEvent.appOpen(adSpace)
            else -> null
        }
    }
}
