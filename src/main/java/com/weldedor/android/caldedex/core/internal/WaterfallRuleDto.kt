package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * One capping rule as the init answer sends it; Gson fills it, and a missing key leaves its
 * default.
 */
internal class WaterfallRuleDto {
    @SerializedName("id")
    val id: String? = null

    @SerializedName("matcher")
    val matcher: AdInventoryFilters? = null

    @SerializedName("window_sec")
    val windowSec: Long = 0

    @SerializedName("max")
    val max: Int = 0
}
