/*
 * Gson-mapped record of a discarded cached instance: its id, first loss price and optional notify
 * parameters.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

data class DiscardedCachedInstanceDto(
    @SerializedName("id")
    private val id: String,
    @SerializedName("first_loss_price")
    private val lossEcpm: Float,
    @SerializedName("notify_params")
    private val notifyParams: Map<String, Any?>?,
)
