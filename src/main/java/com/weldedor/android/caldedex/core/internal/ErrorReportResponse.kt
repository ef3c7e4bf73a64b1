package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/** The answer of caldedex/error: the user context that replaces the kept one. */
internal class ErrorReportResponse(
    @SerializedName("context") private val userContext: UserContextDto?,
) {
    fun context(): UserContextDto? = userContext
}
