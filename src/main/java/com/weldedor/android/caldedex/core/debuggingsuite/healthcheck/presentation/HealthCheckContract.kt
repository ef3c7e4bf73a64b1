/*
 * Declares the health check screens' state as flows the view collects, and the calls the view
 * makes back; HealthCheckNotInitialized is one implementation.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.HealthCheckShareInfo
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckSummaryUi
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.HealthCheckUiState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.presentation.model.IssueSection
import kotlinx.coroutines.flow.Flow

/** What the health check screens show: the summary counts, the issue sections, and one-off share events. */
internal interface HealthCheckContract {
    val healthCheckSummary: Flow<HealthCheckSummaryUi>
    val uiState: Flow<HealthCheckUiState>
    /**
     * One-off events, so unlike the state flows a collector that starts late may have missed
     * earlier ones.
     */
    val shareInfo: Flow<HealthCheckShareInfo>
    val isHealthCheckEnabled: Flow<Boolean>
    val isAutoBadgeEnabled: Flow<Boolean>

    /**
     * Takes the type of the section tapped: BLOCKING, RECOMMENDED or INFORMATIVE.
     */
    fun onClicked(sectionType: IssueSection.Type)
    fun onShareClicked()
    fun onCleared()
}
