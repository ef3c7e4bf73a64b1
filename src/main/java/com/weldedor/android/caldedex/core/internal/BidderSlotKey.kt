package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot

/** Which partner's bid slot a bid is for; the name is the one the bid is tracked under. */
internal data class BidderSlotKey(
    val partnerId: String,
    val partnerName: String,
    val bidSlot: BidSlot,
)
