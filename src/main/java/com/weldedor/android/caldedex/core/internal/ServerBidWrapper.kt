/*
 * Immutable pairing of a network entry, its server bidder adapter and an initTime value.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.prebid.adapters.ServerBidderNetwork

internal data class ServerBidWrapper(
    val partner: NetworkEntry,
    val serverBidderNetwork: ServerBidderNetwork,
    val initTime: Long
)
