/*
 * Writes session and per-ad-type values to a local session store and turns stored rows into
 * reports, for the AdStorage and SessionStatsReporter interfaces. Every method wraps its store
 * call in try/catch. Writes log the failure and return normally, while reads log it and return
 * null. Writes address a session by the bid's sessionId. Reads are keyed by a date and window, by
 * a segmentation id, or by nothing for lifetime totals.
 */
package com.weldedor.android.caldedex.core.internal

import com.weldedor.android.caldedex.core.internal.SessionReport as SessionStatsReport
import com.drabenex.caldedex.core.domain.segmentation.stats.repository.room.SessionStatsReportEntity
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class SegmentationStatsRepository(val localStore: SessionStatsStore) : AdStorage, SessionStatsReporter {

    /**
     * Creates a new session row from the bid's id, start time and both durations. A failure here
     * is logged at error level, while every other method logs at warning level.
     */
    override suspend fun saveBid(bid: SessionBid) {
        try {
            val newSessionStats = SessionStatsEntity(
                sessionId = bid.sessionId,
                startedAt = bid.startedAt,
                activeDuration = bid.activeDuration,
                totalDuration = bid.totalDuration
            )
            localStore.saveSession(newSessionStats)
        } catch (e: Exception) {
            CaldeDexLogger.error(Category.segmentationStats) { "Error adding new session: ${e.message}" }
        }
    }

    /**
     * This is not a suspend function, so the update runs on the caller's thread. The bid's
     * activeDuration and totalDuration are written as the session's lastPausedTime and
     * totalPausedTime.
     */
    override fun removeBid(bid: SessionBid) {
        try {
            localStore.updateSession(
                sessionId = bid.sessionId,
                lastPausedTime = bid.activeDuration,
                totalPausedTime = bid.totalDuration
            )
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.segmentationStats) { "Error updating session: ${e.message}" }
        }
    }

    override suspend fun saveFloorPrice(bid: SessionBid, type: AdType, floorPrice: Float) {
        try {
            // Each of the five AdType values has its own store setter, and there is no else
            // branch.
            when (type) {
                AdType.BANNER -> localStore.setBannerFloorPrice(
                    sessionId = bid.sessionId,
                    value = floorPrice
                )
                AdType.INTERSTITIAL -> localStore.setInterstitialFloorPrice(
                    sessionId = bid.sessionId,
                    value = floorPrice
                )
                AdType.APP_OPEN -> localStore.setAppOpenFloorPrice(
                    sessionId = bid.sessionId,
                    value = floorPrice
                )
                AdType.REWARDED -> localStore.setRewardedFloorPrice(
                    sessionId = bid.sessionId,
                    value = floorPrice
                )
                AdType.NATIVE -> localStore.setNativeFloorPrice(
                    sessionId = bid.sessionId,
                    value = floorPrice
                )
            }
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.segmentationStats) { "Error tracking impression for adType $type: ${e.message}" }
        }
    }

    override suspend fun saveTimeout(bid: SessionBid, type: AdType, timeout: Long) {
        try {
            // Only INTERSTITIAL, APP_OPEN and REWARDED store a timeout. Any other type reaches the
            // else branch and is only logged, with nothing stored and nothing thrown.
            when (type) {
                AdType.INTERSTITIAL -> localStore.setInterstitialTimeout(
                    sessionId = bid.sessionId,
                    value = timeout
                )
                AdType.APP_OPEN -> localStore.setAppOpenTimeout(
                    sessionId = bid.sessionId,
                    value = timeout
                )
                AdType.REWARDED -> localStore.setRewardedTimeout(
                    sessionId = bid.sessionId,
                    value = timeout
                )
                else -> CaldeDexLogger.warning(Category.segmentationStats) { "Attempted to track close for ad type $type" }
            }
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.segmentationStats) { "Error tracking close for adType $type: ${e.message}" }
        }
    }

    /**
     * This reads rather than writes. It loads stats for the given date and window and converts
     * them to a report, or returns null if loading or conversion throws.
     */
    override suspend fun saveTimeWindow(date: Long, window: Long): SessionStatsReport? {
        return try {
            localStore.loadStatsForDate(date, window).toSessionStatsReport()
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.segmentationStats) { "Error generating report for date $date: ${e.message}" }
            null
        }
    }

    /**
     * Loads the stats stored under segmentationId and converts them the same way, so any failure
     * also comes back as null.
     */
    override suspend fun findBidByKey(segmentationId: String): SessionStatsReport? {
        return try {
            localStore.loadSessionStats(segmentationId).toSessionStatsReport()
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.segmentationStats) { "Error generating report for session $segmentationId: ${e.message}" }
            null
        }
    }

    override suspend fun loadAllBids(): SessionStatsReport? {
        return try {
            localStore.loadLifetimeStats().toSessionStatsReport()
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.segmentationStats) { "Error generating lifetime report: ${e.message}" }
            null
        }
    }

    /**
     * Passes segmentationId and amount straight to getLastSessionIds and returns the entities
     * unconverted. On failure it returns null, not an empty list.
     */
    override suspend fun send(segmentationId: String, amount: Int): List<SessionStatsReportEntity>? {
        return try {
            localStore.getLastSessionIds(segmentationId, amount)
        } catch (e: Exception) {
            CaldeDexLogger.warning(Category.segmentationStats) { "Error getting last session IDs: ${e.message}" }
            null
        }
    }
}
