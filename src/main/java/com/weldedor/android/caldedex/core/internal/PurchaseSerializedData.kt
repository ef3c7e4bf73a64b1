/*
 * Gson payload that stores purchase figures under short JSON keys. The SKU and unconverted count
 * are nullable, and Gson drops null fields by default.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class PurchaseSerializedData(
    @field:SerializedName("sku") private val sku: String?,
    @field:SerializedName("pc") private val purchaseCount: Int,
    @field:SerializedName("usd") private val usdAmount: Double,
    @field:SerializedName("unc") private val unconvertedCount: Int?
)
