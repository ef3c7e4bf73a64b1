/*
 * Builds one BehavioralStatsReport for a timeframe by running two lookups concurrently on
 * service.clock.main, then storing the combined result in the shared reports map under the
 * timeframe key.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Generates a behavioral stats report for an individual timeframe.
 */
internal class TimeframeReportJob(
    private val service: DefaultBehavioralStatsService,
    private val reports: MutableMap<Long, BehavioralStatsReport>,
    private val timeframe: Long,
    private val startTime: Long,
    private val endTime: Long,
) {
    suspend fun CoroutineScope.run() {
        val sessionReportDeferred = async(service.clock.main) {
            service.settings.recordDuration(startTime, endTime)
        }
        val purchasesReportDeferred = async(service.clock.main) {
            service.sessionStore.getSegmentsInRange(startTime, endTime)
        }

        // Both deferreds are started before either is awaited, so the two queries overlap, and a
        // failure in either surfaces from its await.
        val sessionReport = sessionReportDeferred.await()
        val purchasesReport = purchasesReportDeferred.await()

        // A report is written only if at least one part returned data; the missing part becomes
        // empty, so null sessions with present purchases gives a SessionReport of zeros.
        if (sessionReport != null || purchasesReport != null) {
            reports[timeframe] = BehavioralStatsReport(
                sessionReport ?: SessionReport(0, 0, 0, emptyMap()),
                purchasesReport ?: PurchasesReport(emptyList()),
            )
            CaldeDexLogger.debug(BehavioralStatsLogTags.tag) { "Generated report for timeframe: $timeframe" }
        }
    }
}
