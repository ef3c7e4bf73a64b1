/*
 * Per-cache starvation figures; time to first ad and the longest empty time may be null.
 */
package com.weldedor.android.caldedex.core.internal

data class StarvationMetrics(
    val timeToFirstAdMillis: Long?,
    val emptyEpisodes: Long,
    val emptyTimeTotalMillis: Long,
    val emptyTimeMaxMillis: Long?,
    val emptyTimeIdleMillis: Long,
)
