/*
 * Holds the suspended state of NativeAutorefreshManager.loadAutoRefreshAd, including a native ad
 * slot. On resumption it stores the result, sets the label's top bit and re-enters that method
 * with itself.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.native_.NativeAd
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class NativeAutoRefreshContinuation(
    private val manager: NativeAutorefreshManager,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var nativeAd: NativeAd? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Int.MIN_VALUE
        return manager.loadAutoRefreshAd(null, this)
    }
}
