package com.weldedor.android.caldedex.core.internal

/**
 * The placement maps are untyped, and LinkedHashMap keeps their insertion order.
 */
data class ConfigurationMetrics(
    val minCacheSize: Int,
    val maxCacheSize: Int,
    val parallelism: Int,
    val retry: CacheWindow,
    val placements: LinkedHashMap<*, *>,
    val lazyPlacements: LinkedHashMap<*, *>
)
