/*
 * Pairs a server bid configuration with its outcome, a bid or an InstanceError, and the measured
 * latency.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.domain.core.Either
import kotlin.time.Duration

internal data class ServerBidResult(
    val configuration: ServerBidConfiguration,
    val value: Either<InstanceError, ServerBid>,
    val latency: Duration
)
