package com.drabenex.caldedex.core.domain.prebid.adapters

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.entities.BidderConfiguration

/** A network that bids on the device: it makes a bidder for one bid slot of an interstitial or a rewarded (video) ad. */
interface ClientBidderNetwork {
    suspend fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, ClientBidder>

    suspend fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, ClientBidder>
}
