/*
 * Implements the health check contract with fixed flows that each emit one value and complete, and
 * with calls that do nothing.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/** Stands in before the SDK is initialized: no issues, the health check off, and clicks do nothing. */
internal class HealthCheckNotInitialized : HealthCheckContract {
    /**
     * Emits one success summary built from zeros, then completes.
     */
    override val healthCheckSummary: Flow<HealthCheckSummaryUi> = flowOf(HealthCheckSummaryUi.Success(0, 0, 0))
    override val uiState: Flow<HealthCheckUiState> = flowOf(HealthCheckUiState.empty())
    /**
     * emptyFlow completes without emitting, so a collector never gets a share event from here.
     */
    override val shareInfo: Flow<HealthCheckShareInfo> = emptyFlow()
    /**
     * The flowOf flows emit their one value and complete, so collectors see a state that never
     * changes; both switches read as off.
     */
    override val isHealthCheckEnabled: Flow<Boolean> = flowOf(false)
    override val isAutoBadgeEnabled: Flow<Boolean> = flowOf(false)

    override fun onClicked(sectionType: IssueSection.Type) {}
    override fun onShareClicked() {}
    override fun onCleared() {}
}
