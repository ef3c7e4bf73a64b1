/*
 * Gson fills this class from short JSON keys, and toReportSettings maps it into a
 * SegmentationSessionConfiguration.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class ReportSettingsDto {
    @SerializedName("max_rec")
    private var maxRecords: Int = 0

    @SerializedName("ret_sec")
    private var retentionSeconds: Int = 0

    @SerializedName("tfs")
    private var timeframes: List<Long>? = null

    @SerializedName("lss")
    private var lowSampleSize: Int? = null

    @SerializedName("iut_ms")
    private var inUseTimeMs: Long? = null

    /**
     * Missing timeframes and update interval fall back to DEFAULT, while missing counts stay at 0
     * and lowSampleSize stays null. The interval has a floor of 1000 ms, so an iut_ms of 250
     * becomes 1000.
     */
    fun toReportSettings(): SegmentationSessionConfiguration =
        SegmentationSessionConfiguration(
            maxRecords,
            retentionSeconds,
            timeframes ?: SegmentationSessionConfiguration.DEFAULT.reportTimeframesSeconds,
            lowSampleSize,
            (inUseTimeMs ?: SegmentationSessionConfiguration.DEFAULT.intervalUpdateTimeMs)
                .coerceAtLeast(1000)
        )
}
