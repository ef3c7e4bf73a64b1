/*
 * Gson-mapped sequence settings: a list of string entries, a minimum value ratio and an index, all
 * private.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class SequenceConfig(
    @SerializedName(value = "sequence")
    private val sequence: List<String>,

    @SerializedName(value = "min_value_ratio")
    private val minValueRatio: Float,

    @SerializedName(value = "idx")
    private val index: Int,
)
