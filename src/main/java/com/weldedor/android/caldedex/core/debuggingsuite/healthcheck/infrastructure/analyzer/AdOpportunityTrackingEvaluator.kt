/*
 * Flags full-screen ad shows that were not preceded by their own opportunity-tracking event, and
 * reports one INFO issue with a count per ad type. evaluate walks the event list in order. An
 * AdOpportunityTrackedEvent arms an ad space, and the next AdShownEvent for that space uses up the
 * arm; banner and native events are skipped on both paths. Armed spaces live in trackedSpaces,
 * which outlives a single call, so tracking seen in one evaluate call still covers shows in a
 * later one.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdOpportunityTrackedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class AdOpportunityTrackingEvaluator : CheckEvaluator {
    override val id: String = "ad_opportunity_tracking"

    /**
     * Keyed by ad space and ad type. A null lastShown means the latest tracking has not yet been
     * used by a show.
     */
    private val trackedSpaces = mutableMapOf<Id, AdSpaceData>()

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Counts are grouped only by ad type, so shows from different ad spaces of the same type
        // add up into one evidence entry.
        val untrackedTimesPerSpace = mutableMapOf<AdType, Int>()

        events.forEach { event ->
            if (event is AdShownEvent &&
                event.adType != AdType.BANNER &&
                event.adType != AdType.NATIVE
            ) {
                val id = Id(
                    adSpace = event.adSpace,
                    adType = event.adType,
                )
                val adSpaceData = trackedSpaces[id]
                // A show for a space that was never tracked is counted as untracked.
                if (adSpaceData == null) {
                    untrackedTimesPerSpace[event.adType] = (untrackedTimesPerSpace[event.adType] ?: 0) + 1
                } else if (event.timestamp >= adSpaceData.lastTracked) {
                    // Only the first show after a tracking is covered. For example, tracked at 100
                    // and shown at 120 and 130: the 120 show sets lastShown, and the 130 show is
                    // counted once.
                    if (adSpaceData.lastShown != null) {
                        untrackedTimesPerSpace[event.adType] = (untrackedTimesPerSpace[event.adType] ?: 0) + 1
                    } else {
                        trackedSpaces[id] = adSpaceData.copy(lastShown = event.timestamp)
                    }
                }
            } else if (event is AdOpportunityTrackedEvent &&
                event.adType != AdType.BANNER &&
                event.adType != AdType.NATIVE
            ) {
                val id = Id(
                    adSpace = event.adSpace,
                    adType = event.adType,
                )
                val adSpaceData = trackedSpaces[id]
                // A tracking with the same timestamp as the stored one does not re-arm the space.
                // A newer tracking replaces the entry and clears lastShown.
                if (adSpaceData == null || event.timestamp > adSpaceData.lastTracked) {
                    trackedSpaces[id] = AdSpaceData(lastTracked = event.timestamp)
                }
            }
        }

        if (untrackedTimesPerSpace.isEmpty()) {
            return null
        }

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.INFO,
            title = "Ad Opportunity Tracking",
            description = "Call trackAdOpportunity when you would have shown an ad to have reliable and robust analytics data.",
            evidence =
                untrackedTimesPerSpace.map { (adType, times) ->
                    HealthCheckIssueEvidence(
                        count = times,
                        info =
                            mapOf(
                                "adType" to adType.longName,
                            ),
                    )
                },
        )
    }

    private data class Id(
        val adSpace: String?,
        val adType: AdType,
    )

    private data class AdSpaceData(
        val lastTracked: Long,
        val lastShown: Long? = null,
    )
}
