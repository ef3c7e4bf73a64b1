/*
 * Retrofit interface that POSTs a session request as the body to the error-report endpoint and
 * returns the raw response.
 */
package com.weldedor.android.caldedex.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ErrorReportApi {
    @POST("caldedex/error")
    suspend fun postError(@Body request: SessionRequest): Response<ErrorReportResponse>
}
