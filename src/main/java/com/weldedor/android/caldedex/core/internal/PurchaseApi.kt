/*
 * Retrofit interface that POSTs a purchase body to caldedex/purchase and returns the RevenueInfo
 * wrapped in its HTTP Response.
 */
package com.weldedor.android.caldedex.core.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface PurchaseApi {
    @POST("caldedex/purchase")
    suspend fun purchase(
        @Body body: PurchaseRequestDto
    ): Response<RevenueInfo>
}
