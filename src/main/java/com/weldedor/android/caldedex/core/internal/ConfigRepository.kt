package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either

internal interface ConfigRepository {

    /**
     * Takes the format's settings; fetchAdResponse reports failure through the Either error side;
     * trackEvent reports no outcome.
     */
    suspend fun fetchSettings(settingsRequestConfig: AdRequestConfig)

    suspend fun fetchAdResponse(request: AdRequestDto): Either<FailureReason, AdController>

    suspend fun trackEvent(eventRequest: String)
}
