/*
 * Holds the suspended state of calculateMetricValue on an ImpressionsMetricCalculator. On resume
 * it records the result, sets the sign bit of label and calls calculateMetricValue again with
 * itself and two null arguments.
 */
package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ImpressionsMetricCalculatorContinuation(
    val dataSource: ImpressionsMetricCalculator,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Store the resumed value and flag the continuation as resumed
        this.result = result
        label = label or Int.MIN_VALUE
        return dataSource.calculateMetricValue(null, null, this)
    }
}
