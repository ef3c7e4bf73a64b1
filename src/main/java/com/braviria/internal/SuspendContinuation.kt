/*
 * Continuation that resumes ServerResponse.bodyAsJson: it stores the incoming Result and calls
 * bodyAsJson again with itself.
 */
package com.braviria.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

public class SuspendContinuation(
    private val owner: ServerResponse,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    public var result: Any? = null

    public var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The Result wrapper itself is kept, not the unwrapped value.
        this.result = result
        // Sets the top bit and keeps the lower bits of label unchanged.
        label = label or Int.MIN_VALUE
        return owner.bodyAsJson(this)
    }
}
