/*
 * Flattens an ImpressionData entity into a proxy DTO. Each field is copied as is, and only the
 * waterfall result is converted, through LoadResultDto.from. Nullable fields pass null through
 * unchanged.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.ImpressionData

class ImpressionDataDto(
    val ecpm: Float,
    val revenue: Float,
    val networkName: String,
    val placementId: String,
    val waterfallResult: LoadResultDto,
    val subNetworkName: String?,
    val mediation: String,
    val adNetwork: String,
    val creativeId: String?,
    val adSpace: String?,
    val id: String,
    val adType: String,
) {
    companion object {
        /**
         * The arguments are positional, so their order must follow the constructor. Several
         * adjacent ones share the String type, and swapping them would still compile.
         */
        fun from(impressionData: ImpressionData) = ImpressionDataDto(
            impressionData.ecpm,
            impressionData.revenue,
            impressionData.networkName,
            impressionData.placementId,
            LoadResultDto.from(impressionData.waterfallResult),
            impressionData.subNetworkName,
            impressionData.mediation,
            impressionData.adNetwork,
            impressionData.creativeId,
            impressionData.adSpace,
            impressionData.id,
            impressionData.adType
        )
    }
}
