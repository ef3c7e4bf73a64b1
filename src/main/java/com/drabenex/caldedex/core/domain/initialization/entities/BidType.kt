package com.drabenex.caldedex.core.domain.initialization.entities

/**
 * The creative kind of a bid slot; value is the server's bid_type.
 */
enum class BidType(val value: String) {
    MRAID("mraid"),
    VAST("vast"),
}
