/*
 * Session metrics serialized by Gson under short JSON keys. Mapper builds them from a
 * LifetimeStatsReport by turning durations into whole milliseconds and typed map keys into their
 * string value.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

import kotlin.time.Duration

class SessionMetricsDto(
    @SerializedName("tsfa") private val timeSinceFirstAd: Long,
    @SerializedName("tsla") private val timeSinceLastAd: Long?,
    @SerializedName("sc") private val sessionCount: Int?,
    @SerializedName("fcpm") private val floorCpmByType: Map<String, Float>?,
    @SerializedName("tslv") private val timeSinceLastViewByType: Map<String, Long>?,
) {
    internal object Mapper {
        fun fromDomain(report: LifetimeStatsReport): SessionMetricsDto {
            // Truncates toward zero, so a duration of 1500.7 ms becomes 1500.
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
