/*
 * Gson model holding the single string under the JSON key x3m-response.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class X3mResponse(
    @SerializedName("x3m-response")
    val x3mResponse: String,
)
