package com.weldedor.android.caldedex.core.internal

import kotlin.time.Duration

class SessionMetricsDto(
    @u5.c_2("tsfa") private val timeSinceFirstAd: Long,
    @u5.c_2("tsla") private val timeSinceLastAd: Long?,
    @u5.c_2("sc") private val sessionCount: Int?,
    @u5.c_2("fcpm") private val floorCpmByType: Map<String, Float>?,
    @u5.c_2("tslv") private val timeSinceLastViewByType: Map<String, Long>?,
) {
    internal object Mapper {
        /**
         * Durations are truncated to whole milliseconds (1999 µs becomes 1). Map keys become their
         * value strings, and if two keys share one, the last wins. Null maps stay null.
         */
        fun fromDomain(report: LifetimeStatsReport): SessionMetricsDto {
            fun Duration.getTimeInMillis() = this.inWholeMilliseconds
            return SessionMetricsDto(
                report.timeSinceFirstActivity.getTimeInMillis(),
                report.timeSinceLastActivity.getTimeInMillis(),
                report.sessionCount,
                report.firstEcpms?.mapKeys { it.key.value },
                report.lastAdViewedTimes
                    ?.mapKeys { it.key.value }
                    ?.mapValues { (_, duration) -> duration.getTimeInMillis() },
            )
        }
    }
}
