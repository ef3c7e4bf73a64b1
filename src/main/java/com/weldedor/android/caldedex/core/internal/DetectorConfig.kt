package com.weldedor.android.caldedex.core.internal

import kotlin.time.Duration

/**
 * How long shown impressions are kept for counting, whether banner impressions are left out, and
 * how many banner impressions are kept at most (null: no limit).
 */
internal data class DetectorConfig(
    val elapsedTime: Duration,
    val excludeBanner: Boolean,
    val bannerMaxRecords: Int?,
)
