package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either

/** How an ad format loads from the ad repository: a load's answer, and the close of a shown ad ([onClose] with its request id). */
internal interface AdLoader {
    suspend fun load(request: AdRequestDto): Either<FailureReason, AdController>

    fun onClose(event: String)
}
