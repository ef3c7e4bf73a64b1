package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Represents a health check report.
 *
 * Contains the overall [state] string, the [generatedAt] timestamp,
 * and a list of detected [issues].
 */
internal data class HealthCheckReport(
    val state: String,
    val generatedAt: Long,
    val issues: List<HealthCheckIssueState>
)
