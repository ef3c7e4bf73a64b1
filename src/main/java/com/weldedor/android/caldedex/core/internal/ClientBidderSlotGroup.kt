package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidderNetwork

/** A partner's bid slots of one format, with its started network and how long its start took (ms). */
internal data class ClientBidderSlotGroup(
    val bidSlots: List<BidSlot>,
    val entry: NetworkEntry,
    val network: ClientBidderNetwork,
    val timeout: Long,
)
