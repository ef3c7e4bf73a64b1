package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlin.time.Duration.Companion.seconds

/** Maps the capping rules of the init answer; a rule without an id or with an unknown ad type is dropped. */
internal object WaterfallRuleMapper {
    fun map(rules: List<WaterfallRuleDto>?): List<CappingRule> = rules.orEmpty().mapNotNull { rule ->
        try {
            val filters = rule.matcher
            CappingRule(
                id = requireNotNull(rule.id) { "Capping rule without id" },
                matcher = filters?.let {
                    MetricMatcher(it.adTypes?.map(AdType::parse)?.toSet(), it.adSpaces?.toSet(), it.skus?.toSet())
                },
                window = rule.windowSec.seconds,
                maxImpressions = rule.max,
            )
        } catch (e: IllegalArgumentException) {
            CaldeDexLogger.warning(CappingParserLogCategory.CAPPING_PARSER_TAG) { "Capping rule dropped: ${e.message}" }
            null
        }
    }
}
