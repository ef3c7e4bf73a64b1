package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.domain.core.Either
import kotlin.time.Duration

/** One bid slot's bid, or why it has none, and how long it took. */
internal data class ClientBidResult(
    val bidderSlotKey: BidderSlotKey,
    val responseOrError: Either<InstanceError, ClientBid>,
    val duration: Duration,
)
