package com.drabenex.caldedex.core.domain.prebid.entities

import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot

/** What a bidder is made for: its bid slot, and the consent keys that the adapters read. */
class BidderConfiguration(
    val bidSlot: BidSlot,
    val consent: Map<String, Any>,
)
