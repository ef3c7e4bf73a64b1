/*
 * Holds the suspended state of decorateInitParams on a MediationNetworkWrapper. On resume it
 * records the result, sets the sign bit of label and calls decorateInitParams again with itself
 * and a null first argument. The params field can hold a map alongside the result.
 */
package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class MediationDecorateInitParamsContinuation(
    val mediationNetworkWrapper: MediationNetworkWrapper,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var params: Map<*, *>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Store the resumed value and flag the continuation as resumed
        this.result = result
        label = label or Int.MIN_VALUE
        return mediationNetworkWrapper.decorateInitParams(null, this)
    }
}
