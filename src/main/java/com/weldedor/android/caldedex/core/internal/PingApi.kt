/*
 * Retrofit GET to a caller-given full URL, sent with an API-version header; returns the raw
 * Response.
 */
package com.weldedor.android.caldedex.core.internal

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

internal interface PingApi {

    @GET
    @Headers("X-Api-Version: 3")
    suspend fun fetch(@Url url: String): Response<PingResponse>
}
