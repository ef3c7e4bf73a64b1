package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.google.gson.Gson
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.internal.Clock2

/**
 * Default implementation of [HealthCheckReportService].
 *
 * Publishes health check reports immediately when critical issue changes
 * occur. Non-critical changes are subject to a cooldown period
 * ([cooldownMillis]) to limit report frequency.
 *
 * Uses [Clock2] for timestamping and [Gson] for JSON serialization.
 */
internal class DefaultHealthCheckReportService(
    private val clock: Clock2,
    private val cooldownMillis: Long = 5 * 60 * 1000L
) : HealthCheckReportService {

    /** Set of critical issue IDs from the last published report. */
    private var lastIssueIds: Set<String> = emptySet()

    /** Set of unique issue keys (ID + severity) from the last published report. */
    private var lastIssueKeys: Set<String> = emptySet()

    /** Timestamp (ms) of the last successful report publication. */
    private var lastPublishedAt: Long? = null

    /**
     * A change in the set of critical IDs publishes at once, bypassing cooldown and the empty
     * check. Any other change waits out the cooldown. On the first call with issues,
     * lastPublishedAt is null, so it publishes without waiting.
     */
    override fun autoPublishIfNeeded(state: HealthCheckState) {
        val criticalIssues = state.issues.values
            .filter { it.severity == HealthCheckIssueSeverity.CRITICAL }

        val issueIds = criticalIssues.map { it.id }.toSet()
        // Keys pair ID and severity, so the same ID changing severity counts as a change.
        val issueKeys = state.issues.values
            .map { "${it.id}_${it.severity}" }
            .toSet()
        val now = clock.now()

        // Publishes even when every critical issue has cleared, which can produce a report with no
        // issues.
        if (issueIds != lastIssueIds) {
            CaldeDexLogger.debug(Category.healthCheck) { "HealthCheck report published due to critical change" }
            publish(state, issueIds, issueKeys, now)
            return
        }

        if (issueKeys == lastIssueKeys) {
            return
        }

        val lastPublished = lastPublishedAt
        // With the default 300000 ms: last published at 1000, now 200000, elapsed 199000, skipped.
        // Nothing is recorded, so the change publishes on a later call if it still differs.
        if (lastPublished != null && now - lastPublished < cooldownMillis) {
            CaldeDexLogger.debug(Category.healthCheck) { "HealthCheck report not published, cooldown active" }
            return
        }

        if (state.issues.isEmpty()) {
            CaldeDexLogger.debug(Category.healthCheck) { "HealthCheck report not published, no issues to report" }
            return
        }

        CaldeDexLogger.debug(Category.healthCheck) { "HealthCheck report published due to cooldown change" }
        publish(state, issueIds, issueKeys, now)
    }

    /** Serializes and logs the health check report, then updates internal tracking state. */
    private fun publish(
        state: HealthCheckState,
        issueIds: Set<String>,
        issueKeys: Set<String>,
        timestamp: Long
    ) {
        // generatedAt reads the clock again and may differ from the stored timestamp.
        val report = HealthCheckReport(
            state = when (state) {
                is HealthCheckState.Ready -> "Ready"
                is HealthCheckState.InitFailed -> "InitFailed"
            },
            generatedAt = clock.now(),
            issues = state.issues.values.toList()
        )

        CaldeDexLogger.debug(Category.healthCheck) { "Publishing health check report with ${report.issues.size} issues" }
        CaldeDexLogger.info(Category.healthCheckReport) { report.toJson() }

        // Tracking is updated only after logging, so a skipped call leaves the previous baseline
        // in place.
        lastIssueIds = issueIds
        lastIssueKeys = issueKeys
        lastPublishedAt = timestamp
    }

    /** Serializes the report to JSON, with its issues sorted by ID. */
    private fun HealthCheckReport.toJson(): String {
        // Sorting by ID keeps the JSON order stable regardless of map iteration order.
        val dto = HealthCheckReportDTO(
            state,
            generatedAt,
            issues.sortedBy { it.id }.map { HealthCheckIssueStateDTO(it) }
        )
        return Gson().toJson(dto)
    }
}
