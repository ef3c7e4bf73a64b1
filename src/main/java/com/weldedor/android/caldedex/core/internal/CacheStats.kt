/*
 * Holds an ad count and an optional format metrics snapshot, which defaults to null.
 */
package com.weldedor.android.caldedex.core.internal

internal data class CacheStats(
    val adCount: Int,
    val metrics: AdRepoFormatMetricsSnapshot? = null,
)
