/*
 * Immutable ad cache counts: added, used, discarded, expired and dropped, with optional eCPM
 * statistics that may be null.
 */
package com.weldedor.android.caldedex.core.internal

internal data class CacheFlowMetrics(
    val adsAdded: Long,
    val adsUsed: Long,
    val adsDiscardedNotReady: Long,
    val adsExpired: Long,
    val adsDropped: Long,
    val ecpmAddedAverage: Double?,
    val ecpmAddedMax: Double?,
    val ecpmAddedMin: Double?,
    val ecpmLostAverage: Double?,
)
