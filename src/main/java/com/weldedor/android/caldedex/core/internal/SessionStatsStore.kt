package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/**
 * The segmentation sessions' local store (table segmentation_session_stats): one row a session,
 * its durations, and per ad type its impressions with their summed eCPM and its closes with their
 * summed durations. Values are added to the row of the session id given.
 */
internal interface SessionStatsStore {
    suspend fun saveSession(session: SessionStatsEntity)
    fun updateSession(sessionId: String, lastPausedTime: Long, totalPausedTime: Long)
    suspend fun setBannerFloorPrice(sessionId: String, value: Float)
    suspend fun setInterstitialFloorPrice(sessionId: String, value: Float)
    suspend fun setAppOpenFloorPrice(sessionId: String, value: Float)
    suspend fun setRewardedFloorPrice(sessionId: String, value: Float)
    suspend fun setNativeFloorPrice(sessionId: String, value: Float)
    suspend fun setInterstitialTimeout(sessionId: String, value: Long)
    suspend fun setAppOpenTimeout(sessionId: String, value: Long)
    suspend fun setRewardedTimeout(sessionId: String, value: Long)

    /** The sessions that began between from and to (ms). */
    suspend fun loadStatsForDate(from: Long, to: Long): List<SessionStatsEntity>
    suspend fun loadSessionStats(sessionId: String): List<SessionStatsEntity>
    suspend fun loadLifetimeStats(): List<SessionStatsEntity>

    /** The stats of the latest [amount] sessions before the one given, the latest first. */
    suspend fun getLastSessionIds(sessionId: String, amount: Int): List<SessionStatsReportEntity>
}

/** The sessions' report: how many, their active and total time, and per ad type what was shown and closed. */
internal fun List<SessionStatsEntity>.toSessionStatsReport(): SessionReport {
    fun stats(imps: Int, ecpm: Double, closes: Int?, duration: Long?) =
        SessionReport.AdTypeStats(imps, ecpm, closes, duration).takeIf { imps > 0 || (closes ?: 0) > 0 }
    val byAdType = mapOf(
        AdType.BANNER to stats(sumOf { it.banImps }, sumOf { it.sumBanEcpm }, null, null),
        AdType.INTERSTITIAL to stats(sumOf { it.ittImps }, sumOf { it.sumIttEcpm }, sumOf { it.ittCloses }, sumOf { it.sumIttDuration }),
        AdType.REWARDED to stats(sumOf { it.rewImps }, sumOf { it.sumRewEcpm }, sumOf { it.rewCloses }, sumOf { it.sumRewDuration }),
        AdType.APP_OPEN to stats(sumOf { it.apoImps }, sumOf { it.sumApoEcpm }, sumOf { it.apoCloses }, sumOf { it.sumApoDuration }),
        AdType.NATIVE to stats(sumOf { it.natImps }, sumOf { it.sumNatEcpm }, null, null),
    ).filterValues { it != null }.mapValues { it.value!! }
    return SessionReport(size, sumOf { it.activeDuration }, sumOf { it.totalDuration }, byAdType)
}
