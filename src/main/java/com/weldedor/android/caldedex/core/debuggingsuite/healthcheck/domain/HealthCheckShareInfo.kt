package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Serializable structure for exporting all Health Check information.
 *
 * This class flattens the [HealthCheckState] object into a simplified hierarchy for sharing.
 *
 * @property issues A list of all issues in the state.
 */
internal class HealthCheckShareInfo private constructor(
    @JsonName("issues") val issues: List<IssueShareInfo>,
) {
    /**
     * The constructor is private, so from is the only way to build an instance.
     */
    companion object {
        /**
         * Issues come out in the iteration order of state.issues, and only its values are kept;
         * the map keys are not exported.
         */
        fun from(state: HealthCheckState): HealthCheckShareInfo = HealthCheckShareInfo(
            issues = state.issues.values.map { issueState ->
                IssueShareInfo.from(issueState)
            },
        )
    }

    /**
     * Represents a single health check issue, including its status and details.
     *
     * @property id The unique identifier for the issue.
     * @property title The human-readable title.
     * @property description A detailed explanation.
     * @property severity The name of the severity level.
     * @property evidence A list of specific data points.
     */
    class IssueShareInfo private constructor(
        @JsonName("id") val id: String,
        @JsonName("title") val title: String,
        @JsonName("description") val description: String,
        @JsonName("severity") val severity: String,
        @JsonName("evidence") val evidence: List<EvidenceShareInfo>,
    ) {
        companion object {
            fun from(issueState: HealthCheckIssueState): IssueShareInfo = IssueShareInfo(
                id = issueState.id,
                title = issueState.title,
                description = issueState.description,
                severity = issueState.severity.name,
                evidence = issueState.evidence.map(EvidenceShareInfo::from),
            )
        }
    }

    /**
     * Represents a single piece of evidence related to a health check issue.
     *
     * @property count The count of the evidence.
     * @property info The raw key-value data that forms the basis of the evidence.
     */
    class EvidenceShareInfo private constructor(
        @JsonName("count") val count: Int,
        @JsonName("info") val info: Map<String, Any?>,
    ) {
        companion object {
            /**
             * The evidence count and info map are passed on as they are; no key or value is
             * converted here, so the JSON writer gets whatever types the map holds.
             */
            fun from(evidence: HealthCheckIssueEvidence): EvidenceShareInfo = EvidenceShareInfo(
                count = evidence.count,
                info = evidence.info,
            )
        }
    }
}
