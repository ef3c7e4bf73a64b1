/*
 * Continuation object for AdapterInitializer.attemptNetworkInit: when resumed it stores the
 * outcome in result, sets the top bit of label, and calls attemptNetworkInit again with null, 0L
 * and itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AttemptNetworkInitContinuation(
    private val initializer: AdapterInitializer,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var config: NetworkEntry? = null
    var timeoutMs: Long = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return initializer.attemptNetworkInit(null, 0L, this)
    }
}
