/*
 * Retrofit call posting an init request to caldedex/settings with version header 4, suspending for
 * the settings response.
 */
package com.weldedor.android.caldedex.core.internal

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface SettingsApi {
    @POST("caldedex/settings")
    @Headers("X-Api-Version: 4")
    suspend fun fetchSettings(
        @Body request: InitRequest2,
    ): SettingsResponseDto
}
