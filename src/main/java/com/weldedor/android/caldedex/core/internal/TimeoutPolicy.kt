package com.weldedor.android.caldedex.core.internal

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** The bidding timeouts and the pacing sleep that the SDK runs with, in milliseconds. */
internal data class TimeoutPolicy(
    val clientBidTimeoutMillis: Long,
    val serverBidTimeoutMillis: Long,
    val sleepDuration: Long,
) {
    val serverBid: Duration get() = serverBidTimeoutMillis.milliseconds
}
