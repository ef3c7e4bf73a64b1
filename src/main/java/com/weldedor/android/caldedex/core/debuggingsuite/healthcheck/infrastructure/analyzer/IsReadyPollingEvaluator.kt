package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdClosedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdShownEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.IsReadyCheckedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects potential polling behavior on isReady:
 * - Many IsReadyChecked calls for the same (placementId, adType) within a short time window,
 *   with no AdShown/AdClosed in between ⇒ overly aggressive polling instead of waiting for listeners.
 *
 * Heuristic: if [burstThreshold] consecutive events for the same placement/adType are all
 * isReady checks within [windowMillis] of the first one, with no show/close among them, we flag it.
 */
internal class IsReadyPollingEvaluator(
    private val burstThreshold: Int = 8,
    private val windowMillis: Long = 10_000L
) : CheckEvaluator {

    override val id: String = "is_ready_polling"

    /**
     * A null placementId is a valid key, so all checks without a placement share one group.
     */
    private data class GroupId(
        val placementId: String?,
        val adType: AdType
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Group events per placement/ad type.
        val byGroup = mutableMapOf<GroupId, MutableList<HealthCheckEvent>>()
        /**
         * Events keep their list order inside each group, and only isReady, show and close events
         * are grouped. Other event types never sit between two checks, so they do not break a run.
         */
        events.forEach { e ->
            val key = when (e) {
                is IsReadyCheckedEvent -> GroupId(e.placementId, e.adType)
                is AdShownEvent -> GroupId(e.placementId, e.adType)
                is AdClosedEvent -> GroupId(e.placementId, e.adType)
                else -> null
            }
            if (key != null) {
                byGroup.getOrPut(key) { mutableListOf() }.add(e)
            }
        }

        val evidencesList = mutableListOf<HealthCheckIssueEvidence>()

        byGroup.forEach { (group, list) ->
            var violations = 0

            // Every run of burstThreshold consecutive events in this group
            val windows = if (list.size < burstThreshold) {
                // A group shorter than burstThreshold cannot hold a full window and adds no
                // evidence.
                emptyList()
            } else {
                (0..list.size - burstThreshold).map { start -> list.subList(start, start + burstThreshold) }
            }

            // Windows overlap, so a group of N events yields N - burstThreshold + 1 windows. For
            // example, 10 quick checks with the default threshold of 8 give 3 windows, and each of
            // them can count.
            windows.forEach { window ->
                // A window counts when its isReady checks stay within windowMillis of the first one
                // and nothing was shown or closed in it
                var firstCheckAt: Long? = null
                for (event in window) {
                    when (event) {
                        is IsReadyCheckedEvent -> {
                            // Every check is measured against the first check in the window, not
                            // the previous one. With the defaults, checks at 0 s and 10.001 s
                            // break the window even if the checks in between are close together.
                            val start = firstCheckAt
                            if (start == null) {
                                firstCheckAt = event.timestamp
                            } else if (event.timestamp - start > windowMillis) {
                                // This leaves only the current window without counting it. The
                                // next window is still evaluated.
                                return@forEach
                            }
                        }
                        is AdShownEvent, is AdClosedEvent -> return@forEach
                        else -> {}
                    }
                }
                // This is reached only when the whole window had no show or close and no check
                // later than windowMillis after the first.
                violations++
            }

            if (violations > 0) {
                // The count is the number of offending windows, not the number of isReady calls.
                evidencesList += HealthCheckIssueEvidence(
                    count = violations,
                    info = mapOf(
                        "placementId" to (group.placementId ?: "(null)"),
                        "adType" to group.adType.longName
                    )
                )
            }
        }

        if (evidencesList.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "isReady Polling Detected",
            description = "Avoid spamming isReady; rely on listeners to know when ads are ready.",
            evidence = evidencesList
        )
    }

    companion object
}
