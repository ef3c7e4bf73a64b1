package com.weldedor.android.caldedex.core.internal

/**
 * The behavioral stats of the requests: a report per time frame (its length in seconds is the key),
 * and the stats of each of the last sessions, by session id.
 */
internal data class BehavioralStatsReport2(
    val testFlows: Map<Long, BehavioralStatsReport>,
    val lastSessions: Map<String, LifetimeStatsReport>?,
)
