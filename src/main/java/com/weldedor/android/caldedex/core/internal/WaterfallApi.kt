/*
 * Declares Retrofit suspend POST calls, both sent with API version 3, for the first waterfall and
 * the next one. Each sends a request body with placement id and ad type headers and returns the
 * raw Response holding a CdnFallbackEntry.
 */
package com.weldedor.android.caldedex.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface WaterfallApi {
    @Headers("X-Api-Version: 3")
    @POST("caldedex/waterfall")
    suspend fun fetchWaterfall(
        @Body request: WaterfallRequestDTO,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adType: String
    ): Response<CdnFallbackEntry>

    @Headers("X-Api-Version: 3")
    @POST("caldedex/waterfall/next")
    suspend fun fetchNextWaterfall(
        @Body request: WaterfallResultRequestDTO,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adType: String
    ): Response<CdnFallbackEntry>
}
