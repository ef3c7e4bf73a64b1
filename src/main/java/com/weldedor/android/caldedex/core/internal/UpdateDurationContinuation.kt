/*
 * Continuation object for RoomImpressionEventRepository.updateDuration: when resumed it saves the
 * outcome in result, sets the top bit of label, and re-enters updateDuration with null, 0L and
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class UpdateDurationContinuation(
    private val repository: RoomImpressionEventRepository,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Int.MIN_VALUE
        return repository.updateDuration(null, 0L, this)
    }
}
