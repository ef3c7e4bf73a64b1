/*
 * Suspending contract for session stats that fetches a report by session id, records a duration
 * with its timestamp and submits events.
 */
package com.weldedor.android.caldedex.core.internal

public interface SessionStatsApi {
    public suspend fun fetchReport(
        sessionId: String
    ): Any?

    public suspend fun recordDuration(
        durationMs: Long,
        timestampMs: Long
    ): Any?

    public suspend fun submitEvents(): Any?
}
