/*
 * Gson-filled revenue record: a USD amount that defaults to 0.0 and an optional user context.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class RevenueInfo {
    @SerializedName("usd")
    var usd: Double = 0.0
        private set

    @SerializedName("context")
    var context: UserContextDto? = null
        private set
}
