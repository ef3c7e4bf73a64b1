package com.drabenex.caldedex.core.domain.prebid.entities

/** The params that the server bids with for a network. */
data class ServerBidderAdapterResponse(val info: Map<String, Any>)
