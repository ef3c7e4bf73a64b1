/*
 * Retrofit service that sends a GET to a full URL given at call time and returns the raw response.
 */
package com.weldedor.android.caldedex.core.internal

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface RemoteUrlApi {

    @GET
    suspend fun fetch(@Url url: String): Response<RemoteUrlResponse>

}
