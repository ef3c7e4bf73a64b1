/*
 * Flattens a PrebidResult into a PrebidResultDto, picking the result code by subtype and copying
 * the bidder, bid id, latency and extras fields that both subtypes share.
 */
package com.drabenex.android.caldedex.unityproxy.dto

import com.drabenex.caldedex.core.api.entities.PrebidResult

/**
 * Latency is cut to whole milliseconds, so 1.9 ms becomes 1. Failures set eCPM to null and convert
 * their error, while successes leave error null.
 */
fun PrebidResult.toPrebidResultDto(): PrebidResultDto =
    when (this) {
        is PrebidResult.SuccessResult -> PrebidResultDto(
            result = PrebidResultDto.RESULT_SUCCESS,
            bidderName = bidderName,
            bidId = bidId,
            latency = latencyInMillis.inWholeMilliseconds,
            extras = extras,
            bidEcpm = bidEcpm,
            error = null
        )

        is PrebidResult.FailureResult -> PrebidResultDto(
            result = PrebidResultDto.RESULT_FAILURE,
            bidderName = bidderName,
            bidId = bidId,
            latency = latencyInMillis.inWholeMilliseconds,
            extras = extras,
            bidEcpm = null,
            error = error.toInstanceErrorDto()
        )
    }
