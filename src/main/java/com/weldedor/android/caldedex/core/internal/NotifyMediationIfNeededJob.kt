/*
 * Passes the owner's current state.mediationResult to onResult, and does nothing when that result
 * is null at call time.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.MediationResult

internal class NotifyMediationIfNeededJob(
    private val owner: DefaultInitializer,
    private val onResult: (MediationResult) -> Unit
) {
    fun notifyMediationIfNeeded() {
        val mediationResult = owner.state.mediationResult

        if (mediationResult != null) {
            onResult(mediationResult)
        }
    }
}
