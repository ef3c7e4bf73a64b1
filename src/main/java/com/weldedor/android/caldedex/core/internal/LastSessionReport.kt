package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** The stats of one of the last sessions, as the requests send them. */
internal class LastSessionReport(
    @SerializedName("id") private val sessionId: String,
    @SerializedName("stats") private val stats: SessionMetricsDto,
) {
    object Mapper {
        /** One entry per session, in the order of the map; null stays null. */
        fun fromResponse(lastSessions: Map<String, LifetimeStatsReport>?): List<LastSessionReport>? =
            lastSessions?.map { (sessionId, report) -> LastSessionReport(sessionId, SessionMetricsDto.Mapper.fromDomain(report)) }
    }
}
