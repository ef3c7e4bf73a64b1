@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.UserProperties
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation of [PurchaseRequestBuilder.build]; holds the values kept across its suspension points.
 */
internal class PurchaseRequestBuilderContinuation(
    private val outer: PurchaseRequestBuilder,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    /**
     * These fields hold the locals of build that must outlive a suspension, so build can read them
     * back on resumption.
     */
    var `L$0`: PurchaseData? = null
    var `L$1`: String? = null
    var `L$2`: DeviceData? = null
    var `L$3`: SegmentationConfig? = null
    var `L$4`: UserProperties? = null
    var `L$6`: Boolean = false
    var `L$7`: Boolean = false
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // This sets the sign bit while keeping the stored resume label in the lower bits.
        this.label = label or Integer.MIN_VALUE
        // Re-enters build with this continuation so it resumes at the stored label.
        @Suppress("UNCHECKED_CAST")
        return (outer::build as (String?, Continuation<Any?>) -> Any?)(null, this)
    }
}
