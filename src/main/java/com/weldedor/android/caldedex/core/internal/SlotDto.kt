/*
 * Converts a Gson-decoded slot into the domain BidSlot by parsing the ad type string, matching the
 * bid type against known values and converting each partner.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot
import com.drabenex.caldedex.core.domain.initialization.entities.BidType
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName as JsonKey

internal data class SlotDto(
    @field:JsonKey("bid_id") val bidID: String,
    @field:JsonKey("instance_id") val instanceId: String?,
    @field:JsonKey("ad_type") val adType: String,
    @field:JsonKey("bid_type") val bidType: String?,
    @field:JsonKey("partners") val bidPartners: List<BidPartnerDto>?,
) {
    fun toBidSlot(): BidSlot = BidSlot(
        adType = AdType.parse(adType),
        bidID = bidID,
        instanceId = instanceId,
        bidType = when (bidType) {
            // Only the MRAID and VAST wire values map to a type and a missing bid_type gives null,
            // while any other string calls error() with that value.
            BidType.MRAID.value -> BidType.MRAID
            BidType.VAST.value -> BidType.VAST
            null -> null
            else -> error("Unknown BidType: $bidType")
        },
        bidPartners = bidPartners?.map { it.toBidPartner() },
    )
}
