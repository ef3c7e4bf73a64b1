/*
 * Builds a waterfall request, fetches its settings remotely, reports how long the fetch took, and
 * wraps the outcome as a RequestError or AdSettings result.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.HttpError
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success

internal suspend fun ResolveWaterfall.fetchWaterfallConfigurations(
    request: WaterfallRequest,
    params: Map<String, Any>,
    metrics: AdLifecycle
): Either<FailureReason.RequestError, AdSettings> {
    val waterfallRequest = requestCreator.create(
        adLifecycle = metrics,
        request = request,
        waterfallPolicy = policy,
        debugMode = params
    )
    // Only the remote fetch is timed, and the time is reported before the result is checked, so
    // failed fetches are timed as well.
    val startTime = clock.now()
    val remoteResponse = remoteFetcher.find(waterfallRequest)
    durationReporter.report(waterfallName, clock.now() - startTime)
    return when (remoteResponse) {
        is Either.Error -> FailureReason.RequestError(remoteResponse.error as HttpError).error()
        is Either.Success -> remoteResponse.value.success()
    }
}
