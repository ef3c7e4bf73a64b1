/*
 * Holds the state needed to resume health-check setup; resume passes the stored settings and
 * success result to Initialize.setupHealthCheckForSuccess and returns its untyped result.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.domain.core.Either
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver

private class SetupHealthCheckContinuation2(
    private val initializer: Initialize,
    private val settings: InitSettings?,
    private val success: Either.Success<Unit>?,
    private val healthCheckGateResolver: HealthCheckGateResolver?,
    private val application: Application?
) {

    /**
     * Either argument may be null.
     */
    suspend fun resume(): Any? =
        initializer.setupHealthCheckForSuccess(settings, success)
}
