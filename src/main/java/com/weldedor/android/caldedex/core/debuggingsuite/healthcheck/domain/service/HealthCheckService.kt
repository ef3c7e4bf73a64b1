package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.service

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckState
import kotlinx.coroutines.flow.Flow

/**
 * Both enablement flows emit false unless the gate is Enabled, and in that case state reporting
 * falls back to Ready.
 */
internal interface HealthCheckService {

    /**
     * Returns a flow with the latest state of the Health Check. The Health Check will report Ready whenever the gate
     * is in a state other than Enabled.
     */
    fun observeState(): Flow<HealthCheckState>

    /**
     * @return whether the Health Check is enabled by the gate resolver
     */
    fun isHealthCheckEnabled(): Flow<Boolean>

    /**
     * @return whether the Auto badge is enabled by the gate resolver
     */
    fun isAutoBadgeEnabled(): Flow<Boolean>
}
