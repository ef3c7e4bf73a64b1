package com.weldedor.android.caldedex.core.internal

/**
 * Snapshot of load demand metrics.
 */
data class LoadDemandMetrics(
    val requests: Long,
    val deferredRequests: Long,
    val pendingRequests: Long,
    val resolutionWaitAverageMillis: Double?,
    val resolutionWaitMaxMillis: Long?,
    val iafResolutions: Long,
)
