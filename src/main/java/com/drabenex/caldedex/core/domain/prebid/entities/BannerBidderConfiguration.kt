package com.drabenex.caldedex.core.domain.prebid.entities

import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot

/** What a banner bidder is made for: its bid slot and the banner's size. */
class BannerBidderConfiguration(
    val bidSlot: BidSlot,
    val bannerSize: BannerSize,
)
