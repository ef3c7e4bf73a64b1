package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects repeated `load(...)` calls on the **simplified API** for the same `(placementId, adType)`
 * among the given events, for interstitial, rewarded and app open ads.
 *
 * The simplified API auto-loads after each ad is closed, dismissed, or failed to show, so the first
 * publisher-initiated load per placement per session is enough. Any subsequent manual load for the
 * same `placementId` may fire a redundant request.
 */
internal class SingleLoadForSimplifiedAdsEvaluator : CheckEvaluator {

    override val id: String = "single_load_for_simplified_ads"

    /**
     * Keyed by placement and ad type together, so one placementId used for two ad types is counted
     * as two separate entries.
     */
    private data class Id(val placementId: String, val adType: AdType)

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        /**
         * With the toggle off this check never reports, whatever the events.
         */
        if (!CaldeDexToggles.isSingleLoadForSimplifiedAdsEvaluatorEnabled) return null

        val countById = mutableMapOf<Id, Int>()
        events.forEach {
            // Loads through any other SdkInterface are not counted.
            if (it is LoadRequestedEvent && it.sdkInterface == SdkInterface.Simplified) {
                when (it.adType) {
                    AdType.INTERSTITIAL, AdType.REWARDED, AdType.APP_OPEN -> {
                        val identifier = Id(it.placementId, it.adType)
                        countById[identifier] = (countById[identifier] ?: 0) + 1
                    }

                    else -> {}
                }
            }
        }
        /**
         * The first load is allowed. For example, three loads for one placement give a count of 3
         * in the evidence, and a single load gives nothing.
         */
        val violationsCountMap = countById.filterValues { it > 1 }

        if (violationsCountMap.isEmpty()) {
            return null
        }
        /**
         * Evidence follows the order in which each (placement, adType) pair was first seen,
         * because mutableMapOf and filterValues keep insertion order.
         */
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "Multiple load calls for simplified API",
            description = "The simplified API automatically manages ad loading for you. After an ad is closed, dismissed, " +
                    "or fails to show, the SDK will auto-load the next ad. Only the first manual load call is required, " +
                    "any other new call can cause redundant requests. Keep one publisher-initiated load per placement per app session.",
            evidence = violationsCountMap.map { (identifier, occurrences) ->
                HealthCheckIssueEvidence(
                    count = occurrences,
                    info = mapOf(
                        "placementId" to identifier.placementId,
                        "adType" to identifier.adType.longName
                    )
                )
            }
        )
    }
}
