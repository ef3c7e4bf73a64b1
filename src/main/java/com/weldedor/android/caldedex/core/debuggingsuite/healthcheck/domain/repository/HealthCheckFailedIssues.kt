/*
 * Holds a fixed map of predefined issues keyed by id; its single entry is a critical issue that
 * describes a failed initialization.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository

internal object HealthCheckFailedIssues {

    const val INIT_FAILED_ISSUE_ID = "init_failed"

    private val initFailedIssue =
        HealthCheckIssueState(
            id = INIT_FAILED_ISSUE_ID,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Init failed",
            description =
                "We can't check the overall health when the first step has already failed. " +
                    "Please look into it to fix the issue.",
        )

    /**
     * Each key equals the issue's own id, so looking up INIT_FAILED_ISSUE_ID returns
     * initFailedIssue.
     */
    val ISSUES: Map<String, HealthCheckIssueState> =
        mapOf(
            INIT_FAILED_ISSUE_ID to initFailedIssue,
        )
}
