/*
 * Holds segmentation session limits on record count and retention, reporting windows and the
 * update interval.
 */
package com.weldedor.android.caldedex.core.internal

data class SegmentationSessionConfiguration(
    val maxRecords: Int,
    val maxRetentionTimeSeconds: Int,
    val reportTimeframesSeconds: List<Long>,
    val reportLastSessions: Int?,
    val intervalUpdateTimeMs: Long
) {
    companion object {
        /**
         * The default keeps up to 3240 records for 7,776,000 seconds, reports no timeframes or
         * last sessions, and updates every 5000 ms.
         */
        val DEFAULT = SegmentationSessionConfiguration(
            maxRecords = 3240,
            maxRetentionTimeSeconds = 90 * 24 * 60 * 60, //90 days
            reportTimeframesSeconds = emptyList(),
            reportLastSessions = null,
            intervalUpdateTimeMs = 5000
        )
    }
}
