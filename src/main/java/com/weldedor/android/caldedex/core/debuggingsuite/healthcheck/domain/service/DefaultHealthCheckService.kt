/*
 * Derives the health check state and feature flags from the gate resolver's gate state and from
 * the repository's issue and init-failure flows. Issues only shape the state while the gate is
 * Enabled; in any other gate state, Ready is reported. Every returned flow drops consecutive
 * duplicate values.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.service

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class DefaultHealthCheckService(
    private val repository: HealthCheckRepository,
    private val gateResolver: HealthCheckGateResolver
) : HealthCheckService {

    override fun observeState(): Flow<HealthCheckState> {
        // combine emits only once all three sources have a value, then recomputes whenever any of
        // them changes.
        return (
            combine(
                gateResolver.getGateState(),
                repository.observeIssues(),
                repository.getInitFailed()
            ) { gateState, issues, initFailed ->
                when (gateState) {
                    is HealthCheckGateState.Enabled -> HealthCheckState.of(issues, initFailed)
                    else -> HealthCheckState.Ready()
                }
            }
        ).distinctUntilChanged()
    }

    override fun isHealthCheckEnabled(): Flow<Boolean> {
        // Two Enabled states with the same debuggingSuiteEnabled map to the same Boolean, and
        // distinctUntilChanged drops the repeat.
        return (
            gateResolver.getGateState().map { state ->
                when (state) {
                    is HealthCheckGateState.Enabled -> state.debuggingSuiteEnabled
                    // Naming Pending and Disabled explicitly instead of using else keeps this when
                    // exhaustive.
                    HealthCheckGateState.Pending, HealthCheckGateState.Disabled -> false
                }
            }
        ).distinctUntilChanged()
    }

    override fun isAutoBadgeEnabled(): Flow<Boolean> {
        return (
            gateResolver.getGateState().map { state ->
                when (state) {
                    is HealthCheckGateState.Enabled -> state.debuggingSuiteEnabled && state.autoBadgeEnabled
                    HealthCheckGateState.Pending, HealthCheckGateState.Disabled -> false
                }
            }
        ).distinctUntilChanged()
    }

}
