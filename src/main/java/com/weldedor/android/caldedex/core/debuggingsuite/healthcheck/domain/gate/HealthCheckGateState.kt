package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate

/**
 * Represents the enablement state of the health check system.
 *
 * Provides flags indicating whether analysis and the debugging suite
 * should be active, and whether auto badges are enabled.
 */
internal sealed interface HealthCheckGateState {
    /** Initial state before the gate is resolved. */
    data object Pending : HealthCheckGateState

    /** Health check system is enabled with the given feature flags. */
    data class Enabled(
        val analysisEnabled: Boolean,
        val debuggingSuiteEnabled: Boolean,
        val autoBadgeEnabled: Boolean
    ) : HealthCheckGateState

    /** Health check system is entirely disabled. */
    data object Disabled : HealthCheckGateState
}
