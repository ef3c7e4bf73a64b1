/*
 * Holds one round-trip timing sample with its total time and path suffix.
 */
package com.weldedor.android.caldedex.core.internal

internal data class RoundTripMetric(
    val roundTripTime: Long,
    val totalTime: Long,
    val pathSuffix: String,
)
