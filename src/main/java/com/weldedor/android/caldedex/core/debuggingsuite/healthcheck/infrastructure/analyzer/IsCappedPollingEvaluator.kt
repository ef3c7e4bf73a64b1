/*
 * Detects repeated isAdSpaceCapped calls with no ad shown in between, per ad space and ad type,
 * and reports them as a warning. evaluate first groups capped checks and show events by adSpace
 * and adType, keeping their input order. It then slides a window of windowSize consecutive events
 * over each group. A window counts when it holds no show and every capped check lies within
 * intervalMillis of its first check. Each group with at least one such window yields evidence
 * whose count is the number of matching windows.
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

/**
 * windowSize is how many consecutive grouped events make up one window. intervalMillis is the
 * longest span allowed from the first capped check in a window to any later one.
 */
internal class IsCappedPollingEvaluator(
    private val windowSize: Int = 8,
    private val intervalMillis: Long = 10_000L,
) : CheckEvaluator {
    override val id: String = "is_capped_polling"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val eventsByKey = buildMap<GroupId, MutableList<HealthCheckEvent>> {
            events.forEach { event ->
                val key = when (event) {
                    is IsAdSpaceCappedCheckedEvent -> GroupId(event.adSpace, event.adType)
                    is AdShownEvent -> GroupId(event.adSpace, event.adType)
                    else -> null
                }

                // Banner and native ads are left out entirely, and a null adSpace still forms its
                // own group.
                if (key == null || key.adType == AdType.BANNER || key.adType == AdType.NATIVE) {
                    return@forEach
                }

                this.getOrPut(key) { mutableListOf() } += event
            }
        }

        val evidence = buildList {
            eventsByKey.forEach { (group, groupEvents) ->
                val count = groupEvents.size
                var matches = 0
                val placementIds = mutableSetOf<String?>()

                // A group smaller than windowSize gives no windows. Otherwise the windows overlap,
                // so 10 events with the default size of 8 give windows starting at indexes 0, 1
                // and 2.
                val windows = if (count < windowSize) emptyList() else {
                    (0..(count - windowSize)).map { index -> groupEvents.subList(index, index + windowSize) }
                }

                // A window counts as polling when it has no show and all capped checks fall within the interval
                windows.forEach { window ->
                    var firstCappedTimestamp: Long? = null
                    var isValid = true

                    for (event in window) {
                        when (event) {
                            is IsAdSpaceCappedCheckedEvent -> {
                                if (firstCappedTimestamp == null) {
                                    firstCappedTimestamp = event.timestamp
                                } else if (event.timestamp - firstCappedTimestamp > intervalMillis) {
                                    isValid = false
                                    break
                                }
                            }

                            is AdShownEvent -> {
                                // Any show in the window disqualifies it, so a show between checks
                                // breaks up a run.
                                isValid = false
                                break
                            }

                            else -> {}
                        }
                    }

                    if (isValid) {
                        matches++
                        window.forEach { event ->
                            placementIds += when (event) {
                                is IsAdSpaceCappedCheckedEvent -> null
                                is AdShownEvent -> event.placementId
                                else -> null
                            }
                        }
                    }
                }

                if (matches > 0) {
                    // Null ad spaces and placement IDs are shown as (null), and placements are
                    // sorted so the label does not depend on event order.
                    val adSpaceLabel = group.adSpace ?: "(null)"
                    val placementsLabel = placementIds.map { it ?: "(null)" }.sorted().joinToString(separator = ", ")

                    this += HealthCheckIssueEvidence(
                        count = matches,
                        info = mapOf(
                            "adSpace" to adSpaceLabel,
                            "adType" to group.adType.longName,
                            "placements" to placementsLabel,
                        )
                    )
                }
            }
        }

        if (evidence.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "isAdSpaceCapped Polling Detected",
            description = "Avoid spamming isAdSpaceCapped; check capping close to show attempts instead of polling continuously.",
            evidence = evidence
        )
    }

    private data class GroupId(
        val adSpace: String?,
        val adType: AdType,
    )
}
