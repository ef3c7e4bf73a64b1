package com.drabenex.caldedex.core.domain.prebid.adapters

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.entities.BidderAdapterResponse

/** One bid slot's bidder: asks its network for a bid. */
interface ClientBidder {
    suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse>
}
