/*
 * Describes one ad given to ad quality monitoring: the ad object, unit id, type and mediation.
 */
package com.drabenex.caldedex.core.domain.adquality.domain.entities

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

class AdQualityAdInfo(
    val ad: Any?,
    val adUnitId: String,
    val adType: AdType,
    val mediation: AdQualityMediation
) {
    /**
     * Leaves the ad object out.
     */
    override fun toString(): String {
        return "AdQualityAdInfo(" +
            "adUnitId=$adUnitId, " +
            "adType=$adType, " +
            "mediation=$mediation" +
            ")"
    }
}
