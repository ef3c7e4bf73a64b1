/*
 * Gson model of a rule, read from the rule_id, conditions and target keys.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

class RuleDto(
    @SerializedName("rule_id")
    val ruleId: String,
    @SerializedName("conditions")
    val conditions: List<ConditionDto>,
    @SerializedName("target")
    val target: TargetDto,
)
