package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckFailedIssues
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Represents the state of a health check evaluation.
 *
 * Can be in a [Ready] state with resolved issues, or an [InitFailed] state
 * indicating health check initialization failed.
 */
internal sealed class HealthCheckState {
    /**
     * Indicates the health check initialization failed.
     *
     * Contains a fixed map of [HealthCheckIssueState] issues.
     */
    data object InitFailed : HealthCheckState() {
        /**
         * Always the fixed failure set, whatever issues were collected before the failure.
         */
        override val issues: Map<String, HealthCheckIssueState> = HealthCheckFailedIssues.ISSUES
    }

    /**
     * Indicates the health check completed successfully.
     *
     * Contains a map of detected [HealthCheckIssueState] issues.
     */
    data class Ready(
        override val issues: Map<String, HealthCheckIssueState> = emptyMap()
    ) : HealthCheckState()

    /** Map of health check issues. */
    abstract val issues: Map<String, HealthCheckIssueState>

    /**
     * Ready defaults to an empty map, so a successful check with nothing found still has issues to
     * read.
     */
    companion object {
        /**
         * Creates a [HealthCheckState] from the given [issues] map.
         *
         * @param issues Map of detected health check issues.
         * @param initFailed Whether health check initialization failed.
         * @return [InitFailed] if [initFailed] is true, otherwise [Ready].
         */
        fun of(issues: Map<String, HealthCheckIssueState>, initFailed: Boolean): HealthCheckState =
            if (initFailed) InitFailed else Ready(issues)
    }
}
