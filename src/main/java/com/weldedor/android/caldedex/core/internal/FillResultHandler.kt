/*
 * Records one fill attempt's outcome in the filler's metrics, passes it on to the filler, then
 * asks the filler to fill slots again.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either

internal class FillResultHandler(
    private val result: Either<FailureReason, AdController>,
    private val filler: AdRepositoryFillerServiceDefault,
    private val adRequestId: String
) {
    suspend fun handle() {
        when (result) {
            is Either.Success -> {
                filler.metrics.record(adRequestId, FillState.FILLED)
                filler.loadRequest(adRequestId)
            }

            is Either.Error -> {
                val reason = result.error
                // NoFill is recorded as NO_FILL and any other error as FAILURE; fillSlots below
                // then runs on success and failure alike.
                filler.metrics.record(adRequestId, if (reason is FailureReason.NoFill) FillState.NO_FILL else FillState.FAILURE)
                filler.handleLoadResult(adRequestId, reason)
            }
        }
        filler.fillSlots()
    }
}
