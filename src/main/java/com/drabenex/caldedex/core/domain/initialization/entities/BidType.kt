package com.drabenex.caldedex.core.domain.initialization.entities

/** The kind of creative a bid slot carries; value is the init answer's bid_type. */
enum class BidType(val value: String) {
    MRAID("mraid"),
    VAST("vast"),
}
