/*
 * Holds parsed ad repository settings: cache size bounds, parallelism, retry settings and
 * placement maps keyed by string, where the lazy placement map may be absent in JSON and so is
 * nullable.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoConfigurationDto(
    @SerializedName("min")
    val minCacheSize: Int,

    @SerializedName("max")
    val maxCacheSize: Int,

    @SerializedName("parallelism")
    val parallelism: Int,

    @SerializedName("retry")
    val retry: RetryConfigDto,

    @SerializedName("placements")
    val placements: Map<String, AdRepoPlacementConfigurationDto>,

    @SerializedName("lazy_placement")
    val lazyPlacements: Map<String, AdRepoPlacementConfigurationDto>?
)
