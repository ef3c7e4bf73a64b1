/*
 * Continuation object for GlobalStatService.increaseSessionCount: when resumed it saves the
 * outcome in result, sets the top bit of label, and re-enters increaseSessionCount with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class IncreaseSessionCountContinuation(
    private val service: GlobalStatService,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or kotlin.Int.Companion.MIN_VALUE
        return service.increaseSessionCount(this)
    }
}
