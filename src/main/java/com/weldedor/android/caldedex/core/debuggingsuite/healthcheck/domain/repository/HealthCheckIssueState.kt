package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository

/**
 * Represents the overall state of a Health Check Issue.
 *
 * @property id unique identifier of the issue.
 * @property severity level of impact that the issue can have in the experience.
 * @property title short description that is displayed to the user.
 * @property description a more detailed description of the cause of the issue, and/or recommended steps for fixing.
 * @property evidence information for further can be added in different occasions.
 */
internal data class HealthCheckIssueState(
    val id: String,
    val severity: HealthCheckIssueSeverity,
    val title: String,
    val description: String,
    val evidence: List<HealthCheckIssueEvidence> = emptyList()
)
