/*
 * Gson fills the fields from the init answer's JSON keys, and toModel turns them into the
 * AdRequestConfig that AdFiller reads. AdFiller uses its eager placements, its cache maximum and
 * its retry policy. An absent lazy_placement map becomes an empty list.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * One ad format's cache settings in the init answer; placements are keyed by placement id.
 */
internal data class AdInstanceConfigDto(
    @SerializedName("min")
    private val minCacheSize: Int,
    @SerializedName("max")
    private val maxCacheSize: Int,
    @SerializedName("retry")
    private val retry: RetryDto,
    @SerializedName("qa")
    private val qa: Int,
    @SerializedName("placements")
    private val placements: Map<String, AdRepoPlacementConfigurationDto>,
    @SerializedName("lazy_placement")
    private val lazyPlacements: Map<String, AdRepoPlacementConfigurationDto>?,
    @SerializedName("greedy")
    private val greedy: Boolean,
) {
    fun toModel(adType: AdCacheType) = AdRequestConfig(
        eagerPlacements = placements.toPlacements(),
        lazyPlacements = lazyPlacements.orEmpty().toPlacements(),
        cacheRange = CacheRange(minCacheSize, maxCacheSize),
        retryPolicy = retry.toRetryPolicy(),
        qaConfig = QaConfig(time = qa),
        adType = adType,
        greedy = greedy,
    )

    /**
     * Each entry becomes one Placement2 under its map key, keeping the map's order.
     */
    private fun Map<String, AdRepoPlacementConfigurationDto>.toPlacements() =
        map { (id, placement) -> Placement2(id, placement.singleLoad, placement.fillOnClose) }
}
