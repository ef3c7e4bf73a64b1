/*
 * Holds the suspended state of CachingMediationNetworkWrapperProvider.get between resumptions,
 * including the mutex and key in use.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.sync.Mutex
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class CachingMediationProviderContinuation(
    private val owner: CachingMediationNetworkWrapperProvider,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {

    var result: kotlin.Any? = null
    var label: Int = 0
    var mutex: Mutex? = null
    var key: String? =
        null

    override fun invokeSuspend(result: Result<kotlin.Any?>): kotlin.Any? {
        this.result = result
        // Setting the sign bit lets get recognise this object as a resumption rather than a fresh
        // call.
        this.label = this.label or kotlin.Int.MIN_VALUE
        return owner.get(
            waterfallRequest = null,
            this,
        )
    }
}
