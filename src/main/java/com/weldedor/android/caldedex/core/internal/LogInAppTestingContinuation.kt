/*
 * Holds the suspended state of Initialize.logInAppTestingNetwork. On resumption it stores the
 * result and re-enters that method with itself.
 */
package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LogInAppTestingContinuation(
    private val initialize: Initialize,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the top bit while keeping the value held in the lower bits.
        this.label = label or Int.MIN_VALUE
        return initialize.logInAppTestingNetwork(this)
    }
}
