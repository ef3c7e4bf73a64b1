/*
 * Keeps the suspended state of WaterfallFallbackApi.fallbackOrCacheNotFound so the call can be
 * resumed.
 */
package com.weldedor.android.caldedex.core.internal

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class WaterfallFallbackContinuation(
    private val owner: WaterfallFallbackApi,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {

    var result: kotlin.Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<kotlin.Any?>): kotlin.Any? {
        this.result = result
        this.label = this.label or kotlin.Int.MIN_VALUE
        // Both arguments are null on resume, so any values the owner still needs must come from
        // state it saved before suspending.
        return owner.fallbackOrCacheNotFound(
            ceContext = null,
            wfcfIds = null,
            this,
        )
    }
}
