/*
 * Purchase event payload for Gson, where each private property has a SerializedName, so JSON keys
 * such as session_id and event_timestamp differ from the Kotlin names; sku and name may be null.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

class PurchaseEvent2(
    @SerializedName("id") private val eventId: String,
    @SerializedName("session_id") private val sessionId: String,
    @SerializedName("event_timestamp") private val timestamp: Long,
    @SerializedName("amount") private val amount: Double,
    @SerializedName("currency") private val currency: String,
    @SerializedName("sku") private val sku: String?,
    @SerializedName("name") private val productName: String?
)
