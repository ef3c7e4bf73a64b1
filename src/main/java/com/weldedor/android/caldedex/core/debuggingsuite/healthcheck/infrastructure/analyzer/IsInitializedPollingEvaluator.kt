/*
 * Flags repeated isInitialized checks packed into a short time as an informational issue. evaluate
 * keeps only the timestamps of isInitialized check events, in input order. It counts overlapping
 * runs of windowSize consecutive checks whose first and last timestamps are at most intervalMillis
 * apart. Any match yields one evidence entry carrying that count and no extra info.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.IsInitializedCheckedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class IsInitializedPollingEvaluator(
    private val windowSize: Int = 8,
    private val intervalMillis: Long = 10_000L,
) : CheckEvaluator {
    override val id: String = "is_initialized_polling"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val relevantTimestamps = events.mapNotNull { event ->
            when (event) {
                is IsInitializedCheckedEvent -> event.timestamp
                else -> null
            }
        }

        // Sliding windows of windowSize consecutive checks
        val windows = if (relevantTimestamps.size < windowSize) emptyList() else {
            (0..(relevantTimestamps.size - windowSize)).map { index -> relevantTimestamps.subList(index, index + windowSize) }
        }

        // Overlapping windows each count, so 10 checks spread over 5 seconds with the default
        // window of 8 give 3 matches, while 7 checks give none.
        val matches = windows.count { window ->
            val first = window.firstOrNull() ?: return@count false
            val last = window.lastOrNull() ?: return@count false
            // Elapsed time uses list order, not sorted timestamps, and an exact 10000 ms span
            // still matches with the default interval.
            val elapsed = last - first
            elapsed <= intervalMillis
        }

        if (matches <= 0) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.INFO,
            title = "isInitialized Polling Detected",
            description = "Avoid spamming isInitialized; wait for initialization callback instead of polling continuously.",
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = matches,
                    info = emptyMap()
                )
            )
        )
    }
}
