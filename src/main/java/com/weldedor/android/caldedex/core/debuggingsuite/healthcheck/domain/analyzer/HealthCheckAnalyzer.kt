package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Analyzes event data to determine the status of the individual health checks.
 */
internal interface HealthCheckAnalyzer {
    /**
     * Evaluates the complete list of domain events.
     *
     * @param events The list of all health-check-related events.
     * @return A list of [HealthCheckIssueState] representing the evaluation of the checks.
     */
    fun analyze(events: List<HealthCheckEvent>): List<HealthCheckIssueState>
}
