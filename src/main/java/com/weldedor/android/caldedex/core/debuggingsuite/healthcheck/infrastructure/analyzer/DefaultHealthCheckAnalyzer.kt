/*
 * Runs every evaluator over the same event list and gathers the issues they report. Evaluators run
 * one after another in list order, so the result keeps that order and holds at most one issue per
 * evaluator. A null result adds nothing.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.HealthCheckAnalyzer
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class DefaultHealthCheckAnalyzer(
    private val evaluators: List<CheckEvaluator>,
) : HealthCheckAnalyzer {

    @Suppress("LongLine")
    override fun analyze(events: List<HealthCheckEvent>): List<HealthCheckIssueState> {
        // Logs the event and evaluator counts before any evaluator runs.
        CaldeDexLogger
            .info(Category.healthCheck) { "Analyzing ${events.size} events with ${evaluators.size} evaluators" }
        val issues = mutableListOf<HealthCheckIssueState>()
        evaluators.forEach { evaluator ->
            val issue = evaluator.evaluate(events)
            if (issue != null) {
                issues += issue
            }
        }
        return issues
    }
}
