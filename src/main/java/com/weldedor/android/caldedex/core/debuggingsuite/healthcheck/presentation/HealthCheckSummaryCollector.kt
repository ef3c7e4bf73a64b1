package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that maps each [HealthCheckState] emission from the upstream flow
 * to a [HealthCheckSummaryUi] and forwards it to the downstream collector.
 */
internal class HealthCheckSummaryCollector(
    private val downstream: FlowCollector<HealthCheckSummaryUi>,
) : FlowCollector<HealthCheckState> {
    override suspend fun emit(value: HealthCheckState) {
        // This when is exhaustive over both states, so a new state type must get a summary mapping
        // here.
        val ui = when (value) {
            is HealthCheckState.InitFailed -> HealthCheckSummaryUi.InitFailed
            is HealthCheckState.Ready -> {
                // For example, issues CRITICAL, CRITICAL, INFO give high 2, mid 0,
                // low 1.
                val issues = value.issues.values
                HealthCheckSummaryUi.Success(
                    highPriorityCount = issues.count { it.severity == HealthCheckIssueSeverity.CRITICAL },
                    midPriorityCount = issues.count { it.severity == HealthCheckIssueSeverity.WARNING },
                    lowPriorityCount = issues.count { it.severity == HealthCheckIssueSeverity.INFO },
                )
            }
        }
        // Every upstream emission is forwarded, even when the counts equal the previous summary.
        downstream.emit(ui)
    }
}
