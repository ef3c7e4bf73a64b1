/*
 * Checks that ad shows carry an ad space and, when they do, that a full-screen show's space was
 * checked for capping first. evaluate scans events in order. It collects the spaces from
 * IsAdSpaceCappedCheckedEvent into cappedAdSpaces, which persists across calls, and counts
 * offending shows per placement and ad type. It returns at most one issue: missing ad spaces take
 * priority, and the capping issue, under its own id, is reported only when every show had an ad
 * space.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.IsAdSpaceCappedCheckedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class AdSpaceEvaluator : CheckEvaluator {

    override val id: String = "ad_spaces"

    /**
     * Holds every ad space seen in a capped check. A check that comes after a show in the same
     * list does not excuse that earlier show.
     */
    private val cappedAdSpaces = mutableSetOf<String?>()

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Shows without an ad space, of any ad type including banner and native.
        val missingAdSpaces = mutableMapOf<Id, Int>()
        // Full-screen shows whose ad space was never checked for capping.
        val missingPlacements = mutableMapOf<Id, Int>()
        events.forEach { event ->
            if (event is AdShownEvent) {
                // Set when the show is already counted as missing an ad space, so the same show is
                // never counted in both maps.
                var blackListSpace = false
                // Both null and empty ad spaces count as missing.
                if (event.adSpace.isNullOrEmpty()) {
                    val id = Id(
                        placementId = event.placementId,
                        adType = event.adType,
                    )
                    missingAdSpaces[id] = (missingAdSpaces[id] ?: 0) + 1
                    blackListSpace = true
                }
                if (!blackListSpace && !cappedAdSpaces.contains(event.adSpace)) {
                    if (event.adType != AdType.BANNER &&
                        event.adType != AdType.NATIVE
                    ) {
                        val id = Id(
                            placementId = event.placementId,
                            adType = event.adType,
                        )
                        missingPlacements[id] = (missingPlacements[id] ?: 0) + 1
                    }
                }
            } else if (event is IsAdSpaceCappedCheckedEvent) {
                cappedAdSpaces.add(event.adSpace)
            }
        }
        // When both maps are non-empty, the missingPlacements counts are dropped for this call.
        if (missingAdSpaces.isNotEmpty()) {
            return HealthCheckIssueState(
                id = id,
                severity = HealthCheckIssueSeverity.INFO,
                title = "Ad Spaces",
                description = "Include an ad space when showing ads, you get to use `isAdSpaceCapped` to respect pacing.",
                evidence =
                    missingAdSpaces.map { (evidenceId, times) ->
                        HealthCheckIssueEvidence(
                            count = times,
                            info =
                                mapOf(
                                    "adType" to evidenceId.adType.longName,
                                    "placementId" to (evidenceId.placementId ?: "(null)"),
                                ),
                        )
                    },
            )
        } else if (missingPlacements.isNotEmpty()) {
            return HealthCheckIssueState(
                id = "ad_spaces_capping",
                severity = HealthCheckIssueSeverity.INFO,
                title = "Capping",
                description = "Include an ad space when showing ads and rely on `isAdSpaceCapped` to respect pacing.",
                evidence =
                    missingPlacements.map { (evidenceId, times) ->
                        HealthCheckIssueEvidence(
                            count = times,
                            info =
                                mapOf(
                                    "adType" to evidenceId.adType.longName,
                                    "placementId" to (evidenceId.placementId ?: "(null)"),
                                ),
                        )
                    },
            )
        }
        return null
    }

    private data class Id(
        val placementId: String?,
        val adType: AdType,
    ) {
        /**
         * Prints the fields under the shorter labels placement and type.
         */
        override fun toString(): String = "Id(placement=$placementId, type=$adType)"
    }
}
