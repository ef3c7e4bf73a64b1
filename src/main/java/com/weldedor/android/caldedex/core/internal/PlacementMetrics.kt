/*
 * Holds per-placement counts of load attempts and outcomes, plus latency and eCPM statistics, each
 * of which may be null.
 */
package com.weldedor.android.caldedex.core.internal

data class PlacementMetrics(
    val attempts: Long,
    val fills: Long,
    val noFills: Long,
    val failures: Long,
    val loadLatencyAverageMillis: Double?,
    val loadLatencyMaxMillis: Long?,
    val ecpmAddedAverage: Double?,
    val ecpmAddedMin: Double?,
    val ecpmAddedMax: Double?,
)
