/*
 * Holds lifetime activity stats for one placement. It may also carry eCPMs and last-view times per
 * ad type.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import kotlin.time.Duration

internal data class LifetimeStatsReport(
    val timeSinceFirstActivity: Duration,
    val timeSinceLastActivity: Duration,
    val sessionCount: Int,
    val firstEcpms: Map<AdType, Float>?,
    val lastAdViewedTimes: Map<AdType, Duration>?
)
