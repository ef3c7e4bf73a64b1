package com.weldedor.android.caldedex.core.internal

/**
 * Serialized keys are the short names in the annotations, not the property names.
 */
internal class PurchaseSerializedData(
    @field:u5.c_2("sku") private val sku: String?,
    @field:u5.c_2("pc") private val purchaseCount: Int,
    @field:u5.c_2("usd") private val usdAmount: Double,
    @field:u5.c_2("unc") private val unconvertedCount: Int?
)
