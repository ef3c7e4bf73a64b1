package com.weldedor.android.caldedex.core.internal

/**
 * The placement maps keep their insertion order.
 */
internal data class ConfigurationMetrics(
    val minCacheSize: Int,
    val maxCacheSize: Int,
    val parallelism: Int,
    val retry: CacheWindow,
    val placements: LinkedHashMap<String, AdRepoPlacementConfigurationDto>,
    val lazyPlacements: LinkedHashMap<String, AdRepoPlacementConfigurationDto>
)
