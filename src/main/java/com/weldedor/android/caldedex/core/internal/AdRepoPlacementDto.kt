/*
 * Gson-mapped statistics for one ad placement: the attempt, fill, no-fill and failure counts are
 * non-null longs, while the latency and eCPM aggregates are nullable.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Every property is private, so other code reaches the values only through the generated toString,
 * equals and hashCode, or through reflection.
 */
internal data class AdRepoPlacementDto(
    @SerializedName("attempts")
    private val attempts: Long,
    @SerializedName("fills")
    private val fills: Long,
    @SerializedName("no_fills")
    private val noFills: Long,
    @SerializedName("failures")
    private val failures: Long,
    @SerializedName("load_latency_avg")
    private val loadLatencyAverageMillis: Double?,
    @SerializedName("load_latency_max")
    private val loadLatencyMaxMillis: Long?,
    @SerializedName("ecpm_avg")
    private val ecpmAverage: Double?,
    @SerializedName("ecpm_min")
    private val ecpmMin: Double?,
    @SerializedName("ecpm_max")
    private val ecpmMax: Double?,
)
