/*
 * Gson-mapped rule that compares an obstruction metric against a numeric threshold using an
 * operator given as text; type is private and is not read here.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class MetricCondition(
    @SerializedName(value = "type")
    private val type: String,
    @SerializedName(value = "metric")
    val metric: ObstructionRuleDto,
    @SerializedName(value = "operator")
    val operator: String,
    @SerializedName(value = "threshold")
    val threshold: Double,
)
