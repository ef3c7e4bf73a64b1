package com.drabenex.caldedex.mediation.applovin.internal

import applovin.adapter.LoadedAd
import applovin.adapter.ResultCallback
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.initialization.entities.BidSlot
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.prebid.adapters.ClientBidder
import com.drabenex.caldedex.core.domain.prebid.entities.BidderAdapterResponse

/**
 * A MAX bid of one slot: the loader's load is the bid, its eCPM the price; the loaded ad stays on the device as
 * the bid's `cached_ad`, for the instance that shows it.
 */
internal class BidderAdapterWrapper(private val loader: ResultCallback, private val bidSlot: BidSlot) : ClientBidder {
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> {
        @Suppress("UNCHECKED_CAST")
        val result = loader.resolve() as Either<AdapterLoadError, LoadedAd>
        return when (result) {
            is Either.Error -> result.error.error()
            is Either.Success -> BidderAdapterResponse(result.value.ecpm, emptyMap(), mapOf("cached_ad" to loader)).success()
        }
    }
}
