/*
 * Parses data retention settings from JSON and converts them into
 * SegmentationSessionConfiguration. Only lastSessionsCount is optional, and it stays null in the
 * model when absent.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class DataRetentionDto(
    @SerializedName("max_records") val maxRecords: Int,
    @SerializedName("max_retention_time") val maxRetentionTime: Int,
    @SerializedName("timeframes") val timeframes: List<Long>,
    @SerializedName("last_sessions_count") val lastSessionsCount: Int?,
    @SerializedName("interval_update_time") val intervalUpdateTime: Long
) {
    /**
     * Arguments are passed by position, so their order must match the constructor's parameter
     * order.
     */
    fun toModel(): SegmentationSessionConfiguration {
        return SegmentationSessionConfiguration(
            maxRecords,
            maxRetentionTime,
            timeframes,
            lastSessionsCount,
            intervalUpdateTime
        )
    }
}
