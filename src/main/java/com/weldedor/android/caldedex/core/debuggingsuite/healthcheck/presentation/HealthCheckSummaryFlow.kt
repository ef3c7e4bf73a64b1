package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A custom [Flow] of [HealthCheckSummaryUi] that maps state emissions from an upstream [HealthCheckState] flow.
 * This class wraps the upstream flow by overriding [collect], transforming each emission
 * from [HealthCheckState] to [HealthCheckSummaryUi] before passing it downstream.
 */
internal class HealthCheckSummaryFlow(
    private val upstream: Flow<HealthCheckState>,
) : Flow<HealthCheckSummaryUi> {
    /**
     * Every collect wraps the given collector in a fresh mapper, so the flow stays cold and
     * collectors share no state.
     */
    override suspend fun collect(collector: FlowCollector<HealthCheckSummaryUi>) {
        upstream.collect(HealthCheckSummaryCollector(collector))
    }
}
