package com.drabenex.caldedex.core.domain.prebid.entities

/**
 * A network's bid: its eCPM, the parameters sent with the waterfall request, those kept on the device for the
 * instance that loads the bid (the loaded ad, say), and the name the bid is tracked under (the partner's if none).
 */
data class BidderAdapterResponse(
    val ecpm: Float?,
    val serverParams: Map<String, Any>,
    val localParams: Map<String, Any>,
    val trackName: String? = null,
)
