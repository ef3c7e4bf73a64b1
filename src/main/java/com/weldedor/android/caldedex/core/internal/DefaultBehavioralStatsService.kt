/*
 * Builds behavioral statistics once and caches the result; currentStats() returns null until
 * update() has finished. The combined report joins per-timeframe reports, keyed by timeframe
 * length in seconds, with optional lifetime stats keyed by placement. Each timeframe is handed to
 * a TimeframeReportJob along with this service and the shared result map.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.coroutineScope
import kotlin.time.Duration.Companion.minutes

internal class DefaultBehavioralStatsService(
    val settings: AdFillService,
    val sessionStore: BehavioralEventSource,
    private val eventStore: SegmentationStatsStore,
    val clock: CoroutineDispatchers,
    private val segmentRepository: SystemTimeProvider,
    private val timeProvider: CurrentSessionWindow,
    private val statsRepository: SessionStatsReporter
) : BehavioralStatsService {
    /**
     * Nothing here clears this once it is set, so every later update() returns early.
     */
    private var reports: BehavioralStatsReport2? = null

    override suspend fun update() {
        CaldeDexLogger.info(BehavioralStatsLogTags.tag) { "Generating reports..." }
        if (reports != null) {
            CaldeDexLogger.debug(BehavioralStatsLogTags.tag) { "Reports already generated" }
            return
        }
        val map = buildWindowedMap()
        val entries = loadStatsEntries()
        reports = BehavioralStatsReport2(map, entries)
        CaldeDexLogger.debug(BehavioralStatsLogTags.tag) { "Generated reports: $reports" }
    }

    override fun currentStats(): BehavioralStatsReport2? = reports

    /**
     * Each timeframe runs in its own coroutineScope, so the next one starts only after the job and
     * its children finish. Example: 3600 seconds with now at 10_000_000 ms gives a start of
     * 6_400_000 ms.
     */
    private suspend fun buildWindowedMap(): Map<Long, BehavioralStatsReport> {
        val now = segmentRepository.now()
        val settings = eventStore.flush()
        val result = mutableMapOf<Long, BehavioralStatsReport>()
        for (window in settings.reportTimeframesSeconds) {
            val duration = window.toLong()
            // Timeframes are in seconds, timestamps in milliseconds
            val startDate = now - 1000L * duration
            // The end comes from the current session window, not from now.
            val endTime = timeProvider.window().endTime
            coroutineScope {
                CaldeDexLogger.info(BehavioralStatsLogTags.tag) { "Generating report for $duration seconds." }
                with(TimeframeReportJob(this@DefaultBehavioralStatsService, result, duration, startDate, endTime)) { run() }
            }
        }
        return result
    }

    /**
     * Returns null if the session count is missing, zero or negative, or if the reporter returns
     * nothing. A duplicate placementId overwrites the earlier entry but keeps its original
     * position.
     */
    private suspend fun loadStatsEntries(): LinkedHashMap<String, LifetimeStatsReport>? {
        val sessionCount = eventStore.flush().reportLastSessions ?: return null
        if (sessionCount <= 0) return null
        val sessionKey = timeProvider.config.sessionKey
        val stats = statsRepository.send(sessionKey, sessionCount) ?: return null
        val result = LinkedHashMap<String, LifetimeStatsReport>()
        coroutineScope {
            // Max duration maps to time since first activity and min duration to time since last
            // activity. A last-impression value of 5 becomes five minutes.
            stats.forEach { entry ->
                result[entry.placementId] = LifetimeStatsReport(
                    timeSinceFirstActivity = entry.maxDuration,
                    timeSinceLastActivity = entry.minDuration,
                    sessionCount = entry.sessionCount,
                    firstEcpms = entry.firstSessionIAP,
                    lastAdViewedTimes = entry.lastSessionImpressionTime?.mapValues { it.value.minutes }
                )
            }
        }
        return result
    }
}
