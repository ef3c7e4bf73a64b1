package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository

/**
 * @property count number of times that an issue has appeared.
 * @property info extra information that may help debugging the issue.
 */
internal data class HealthCheckIssueEvidence(
    val count: Int,
    val info: Map<String, Any>,
)
