/*
 * Keeps the suspended state of Initialize.setupHealthCheckForFailure, holding the settings, gate
 * resolver and application across suspension together with the last result and a label.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SetupHealthCheckContinuation(
    private val owner: Initialize,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var settings: InitSettings? = null
    var gateResolver: HealthCheckGateResolver? = null
    var application: Application? = null

    var result: Any? = null
    var label: Int = 0

    /**
     * On resumption this stores the result and sets the top bit of label, so label becomes
     * negative. It then calls setupHealthCheckForFailure again with a null first argument and this
     * object as the continuation.
     */
    override fun invokeSuspend(
        result: Result<Any?>
    ): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return owner.setupHealthCheckForFailure(null, this)
    }

}
