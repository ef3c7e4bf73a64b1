/*
 * Retrofit endpoint that posts a LogRequestDto as the body; because it returns Response, HTTP
 * error codes come back instead of throwing.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import com.weldedor.android.caldedex.core.internal.LogRequestDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface LogsApi {
    @POST("caldedex/logs")
    suspend fun send(@Body request: LogRequestDto): Response<Unit>
}
