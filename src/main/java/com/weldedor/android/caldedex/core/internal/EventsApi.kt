/*
 * Declares a Retrofit suspending call that POSTs an event batch to caldedex/events with API
 * version header 3 and returns the raw Response.
 */
package com.weldedor.android.caldedex.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface EventsApi {
    @Headers("X-Api-Version: 3")
    @POST("caldedex/events")
    suspend fun postEvents(@Body request: BatchRequestDTO): Response<BatchResponseDto>
}
