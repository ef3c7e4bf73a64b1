/*
 * Gson-mapped debugging settings holding targeted AB entries and an exclude_eps flag, both
 * private.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class DebuggingDTO(
    @SerializedName("targeted_abs")
    private val targetedABs: List<TargetABDTO>,
    @SerializedName("exclude_eps")
    private val excludeEps: Boolean,
)
