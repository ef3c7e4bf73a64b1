package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType

/** Answers whether an ad space of an ad type is capped, and by which rules. */
internal class FrequencyCapper(
    private val registry: CappingRegistry,
    private val state: CappingState,
) {
    /** The ids of the rules that cap the ad space; empty when it may be shown. */
    data class Result(val capped: Set<String>)

    fun check(type: AdType, adSpace: String): Result {
        val cappedIds = state.cappedRuleIds
        return Result(registry.rules.filter { it.id in cappedIds && it.matches(type, adSpace) }.map { it.id }.toSet())
    }
}
