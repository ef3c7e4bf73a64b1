package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate

import android.app.Application
import android.content.pm.ApplicationInfo
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Resolves the enablement state of the health check system.
 *
 * Determines whether health check analysis and the debugging suite should be
 * active based on the application's debuggable flag, the provided test device
 * and test mode flags, and the global [CaldeDexToggles] configuration.
 */
internal class HealthCheckGateResolver(private val repository: HealthCheckRepository) {

    /** Backing mutable state flow for the current health check gate state. */
    private val gateState = MutableStateFlow<HealthCheckGateState>(HealthCheckGateState.Pending)

    /** Observable health check gate state. */
    fun getGateState(): StateFlow<HealthCheckGateState> = gateState.asStateFlow()

    /** Resolves the gate state based on build type, test device, test mode, and toggles. */
    fun resolve(
        application: Application,
        isTestDevice: Boolean,
        isTestMode: Boolean
    ) {
        // Infix `and` binds tighter than `!=`, so this reads as (flags and FLAG_DEBUGGABLE) != 0.
        val isDebuggable = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // Any one of test device, test mode or a debuggable build counts as testing.
        val isTesting = isTestDevice || isTestMode || isDebuggable
        // Testing turns analysis on even when its toggle is off, while the debugging suite below
        // needs both its toggle and testing.
        val isAnalysisEnabled = CaldeDexToggles.isHealthCheckAnalysisEnabled || isTesting
        val isDebuggingSuiteEnabled = CaldeDexToggles.isHealthCheckDebuggingSuiteEnabled && isTesting

        // The master toggle overrides every testing signal, so a debug build is still disabled
        // when it is off. Inside this branch analysis is always true.
        if (CaldeDexToggles.isHealthCheckEnabled && isAnalysisEnabled) {
            setEnabled(
                isAnalysisEnabled = isAnalysisEnabled,
                isDebuggingSuiteEnabled = isDebuggingSuiteEnabled,
                isAutoBadgeEnabled = CaldeDexToggles.isHealthCheckAutoBadgeEnabled
            )
        } else {
            // The repository is cleared on every disabled resolution, not only on a change from
            // enabled.
            setDisabled()
            repository.clear()
        }

        // Logged after the state is set, so the message shows the resolved value, not Pending.
        CaldeDexLogger.info(Category.healthCheck) { "HealthCheck gate resolved: ${gateState.value}, test device: $isTestDevice, test mode: $isTestMode, debug build: $isDebuggable" }
    }

    /** Marks the health check system as disabled. */
    fun setDisabled() {
        gateState.value = HealthCheckGateState.Disabled
    }

    /**
     * Marks the health check system as enabled.
     *
     * @param isAnalysisEnabled Whether issue analysis should run.
     * @param isDebuggingSuiteEnabled Whether the debugging suite is enabled.
     * @param isAutoBadgeEnabled Whether the auto badge is enabled.
     */
    fun setEnabled(
        isAnalysisEnabled: Boolean,
        isDebuggingSuiteEnabled: Boolean,
        isAutoBadgeEnabled: Boolean
    ) {
        gateState.value = HealthCheckGateState.Enabled(
            analysisEnabled = isAnalysisEnabled,
            debuggingSuiteEnabled = isDebuggingSuiteEnabled,
            autoBadgeEnabled = isAutoBadgeEnabled
        )
    }

}
