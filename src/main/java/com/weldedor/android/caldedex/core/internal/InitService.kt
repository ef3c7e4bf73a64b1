/*
 * Retrofit API that POSTs the initialization request to caldedex/init with API version header 3
 * and returns the parsed response, which may be null.
 */
package com.weldedor.android.caldedex.core.internal

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface InitService {

    @Headers("X-Api-Version: 3")
    @POST("caldedex/init")
    suspend fun find(
        @Body request: InitializationRequestDTO
    ): InitResponseDTO?
}
