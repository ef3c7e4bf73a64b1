/*
 * Value-type bid slot with a required bid id and an optional ad type, bid type, partner list and
 * instance id.
 */
package com.drabenex.caldedex.core.domain.initialization.entities

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

data class BidSlot(
    val adType: AdType?,
    val bidID: String,
    val bidType: BidType? = null,
    val bidPartners: List<BidPartner>? = null,
    val instanceId: String? = null,
)
