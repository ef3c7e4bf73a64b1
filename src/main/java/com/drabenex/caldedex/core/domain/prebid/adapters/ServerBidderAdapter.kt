package com.drabenex.caldedex.core.domain.prebid.adapters

import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.entities.ServerBidderAdapterResponse

/** Gives the params (a bidding token, say) that the server bids with for the network. */
interface ServerBidderAdapter {
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}
