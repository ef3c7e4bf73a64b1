/*
 * Gson-mapped filter lists of ad types, ad spaces and skus, each null when absent.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class AdInventoryFilters {
    @SerializedName("ad_types")
    val adTypes: List<String>? = null
    @SerializedName("ad_spaces")
    val adSpaces: List<String>? = null
    @SerializedName("skus")
    val skus: List<String>? = null
}
