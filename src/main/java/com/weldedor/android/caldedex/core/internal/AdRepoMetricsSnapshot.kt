/*
 * Holds an uptime value alongside metrics keyed by each AdCacheType.
 */
package com.weldedor.android.caldedex.core.internal

internal data class AdRepoMetricsSnapshot(
    val uptimeMillis: Long,
    val metrics: Map<AdCacheType, AdRepoFormatMetricsSnapshot>,
)
