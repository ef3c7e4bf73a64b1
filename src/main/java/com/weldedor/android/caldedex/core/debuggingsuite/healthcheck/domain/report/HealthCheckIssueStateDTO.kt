package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report

import com.google.gson.annotations.SerializedName
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Data transfer object for [HealthCheckIssueState], used for JSON serialization.
 *
 * Converts an internal [HealthCheckIssueState] into an issue representation:
 * its lowercase severity and its evidence turned into a
 * list of info lines formatted as `"key: value"`.
 */
internal data class HealthCheckIssueStateDTO(
    @SerializedName("id")
    private val id: String,
    @SerializedName("severity")
    private val severity: String,
    @SerializedName("evidence")
    private val evidence: List<List<String>>
) {
    /**
     * Creates a [HealthCheckIssueStateDTO] from a [HealthCheckIssueState].
     *
     * Maps severity to lowercase name, evidence to a list of info lines
     * formatted as `"key: value"`.
     */
    constructor(state: HealthCheckIssueState) : this(
        id = state.id,
        severity = state.severity.name.lowercase(),
        evidence = state.evidence.map { it.info.map { pair -> "${pair.key}: ${pair.value}" } }
    )
}
