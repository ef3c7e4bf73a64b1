package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Core abstraction for any class that understands a single, unique check.
 */
internal interface CheckEvaluator {
    /** A unique ID to associate with the evaluations made by this evaluator. */
    val id: String

    /**
     * Evaluates a list of domain events and returns the state for its check.
     *
     * @param events The list of all events to be analyzed.
     * @return A [HealthCheckIssueState] representing the check's outcome, or `null` if there is none.
     */
    fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState?
}
