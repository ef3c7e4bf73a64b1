/*
 * Gson-mapped waterfall counters for attempts, fills, no-fills and failures, plus placement DTOs
 * keyed by string; every field is private, so no code outside the class reads them.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepoWaterfallDto(
    @SerializedName("attempts")
    private val attempts: Long,
    @SerializedName("fills")
    private val fills: Long,
    @SerializedName("no_fills")
    private val noFills: Long,
    @SerializedName("failures")
    private val failures: Long,
    @SerializedName("placements")
    private val placements: Map<String, AdRepoPlacementDto>,
)
