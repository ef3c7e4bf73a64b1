package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.core.Either

interface ConfigRepository {

    /**
     * Fetches report failure through the Either error side; trackEvent reports no outcome.
     */
    suspend fun fetchSettings(settingsRequestConfig: AdRequestConfig): Either<SettingsError, Settings2>

    suspend fun fetchAdResponse(request: AdRequestDto): Either<FailureReason, AdController>

    suspend fun trackEvent(eventRequest: String)
}
