package com.drabenex.caldedex.core.domain.segmentation.stats.repository.room

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import kotlin.time.Duration

/**
 * The stats of one of the last sessions, keyed by [placementId]: its longest and shortest time,
 * the session count, the first eCPMs and the last impression times (minutes) per ad type.
 */
data class SessionStatsReportEntity(
    val placementId: String,
    val maxDuration: Duration,
    val minDuration: Duration,
    val sessionCount: Int,
    val firstSessionIAP: Map<AdType, Float>?,
    val lastSessionImpressionTime: Map<AdType, Long>?,
)
