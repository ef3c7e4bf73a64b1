/*
 * Retrofit contract for a single POST that sends a request body to a full URL given on each call,
 * with an Authorization header.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

internal interface PapertrailApi {

    @POST
    suspend fun postLogs(
        @Url baseUrl: String,
        @Header("Authorization") token: String,
        @Body logs: RequestBody
    ): Response<Unit>

}
