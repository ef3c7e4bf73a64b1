/*
 * Scans a recorded list of health-check events for placement IDs that match a fixed set of
 * template values and reports them as one critical issue. evaluate walks the events in order. For
 * each load, isReady, show or create event whose placement ID is in placeholderIds, it calls
 * recordViolation, which tallies hits in a map local to that call. Each distinct combination of
 * placement ID, ad type and API call becomes one evidence entry with its hit count, so no state
 * survives between evaluate calls.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdCreatedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class InvalidPlacementIdEvaluator : CheckEvaluator {
    override val id: String = "invalid_placement_id"

    /**
     * Matching is exact, so an ID that differs only in case or in surrounding whitespace is not in
     * this set and is not reported.
     */
    private val placeholderIds = setOf(
        "<placement-id>",
        "[IOS_BANNER_ID]",
        "[ANDROID_BANNER_ID]",
        "[IOS_INTERSTITIAL_ID]",
        "[ANDROID_INTERSTITIAL_ID]",
        "[IOS_REWARDED_ID]",
        "[ANDROID_REWARDED_ID]",
        "[IOS_APP_OPEN_ID]",
        "[ANDROID_APP_OPEN_ID]",
        "[IOS_NATIVE_ID]",
        "[ANDROID_NATIVE_ID]",
        ""
    )

    /**
     * Returns null when no event matched. Otherwise it returns a single CRITICAL state whose
     * evidence follows the first occurrence of each key, since mutableMapOf keeps insertion order.
     */
    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val violations = mutableMapOf<String, PlacementViolation>()

        events.forEach { event ->
            when (event) {
                is LoadRequestedEvent -> {
                    if (event.placementId in placeholderIds) {
                        recordViolation(violations, event.placementId, event.adType, "load")
                    }
                }

                is IsReadyCheckedEvent -> {
                    // isReady and show events may carry no placement ID; a null one is skipped
                    // rather than treated as a placeholder.
                    event.placementId
                        ?.takeIf { it in placeholderIds }
                        ?.let { placementId ->
                            recordViolation(violations, placementId, event.adType, "isReady")
                        }
                }

                is AdShownEvent -> {
                    event.placementId
                        ?.takeIf { it in placeholderIds }
                        ?.let { placementId ->
                            recordViolation(violations, placementId, event.adType, "show")
                        }
                }

                is AdCreatedEvent -> {
                    if (event.placementId in placeholderIds) {
                        recordViolation(violations, event.placementId, event.adType, "create")
                    }
                }

                else -> Unit
            }
        }

        if (violations.isEmpty())
            return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid Placement ID",
            description = "Use a real placementId to show/load an ad. Placeholder values prevent proper ad delivery.",
            evidence = violations.values.map {
                HealthCheckIssueEvidence(
                    count = it.count,
                    info = mapOf(
                        "placementId" to it.placementId,
                        "adType" to it.adType.longName,
                        "usedAt" to it.apiCall
                    )
                )
            }
        )
    }

    private data class PlacementViolation(
        val placementId: String,
        val adType: AdType,
        val apiCall: String,
        val count: Int,
    )

    private fun recordViolation(
        violations: MutableMap<String, PlacementViolation>,
        placementId: String,
        adType: AdType,
        apiCall: String
    ) {
        /**
         * Events with the same placement ID, ad type and call merge into one entry. For example,
         * two load calls and one isReady call with the same template banner ID give keys ending in
         * _load and _isReady, with counts 2 and 1.
         */
        val key = "${placementId}_${adType.value}_$apiCall"
        val existing = violations[key]

        /**
         * The data class is immutable, so a repeat hit stores a copy with count raised by one
         * instead of changing the old entry.
         */
        violations[key] = if (existing != null) {
            existing.copy(count = existing.count + 1)
        } else {
            PlacementViolation(
                placementId = placementId,
                adType = adType,
                apiCall = apiCall,
                count = 1
            )
        }
    }
}
