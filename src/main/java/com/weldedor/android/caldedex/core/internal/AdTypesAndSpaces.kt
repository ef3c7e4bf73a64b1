/*
 * Gson-mapped holder for the ad_types and ad_spaces string lists, read through getters; each list
 * stays null when its key is absent.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class AdTypesAndSpaces {
    @SerializedName("ad_types")
    private var adTypes: List<String>? = null

    @SerializedName("ad_spaces")
    private var adSpaces: List<String>? = null

    fun getAdSpaces(): List<String>? {
        return adSpaces
    }

    fun getAdTypes(): List<String>? {
        return adTypes
    }
}
