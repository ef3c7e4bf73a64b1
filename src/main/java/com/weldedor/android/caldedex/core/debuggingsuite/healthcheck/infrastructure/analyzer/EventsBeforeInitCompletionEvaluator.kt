/*
 * Scans health-check events in list order and reports tracked events that came before the SDK's
 * init completion. An InitCompletedEvent sets a cutoff timestamp held on the instance, and each
 * EventTrackedEvent is checked against it. Offending events are grouped by name into Violation
 * records. If any group exists, evaluate builds one WARNING issue whose evidence rows are ordered
 * by first occurrence.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.EventTrackedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class EventsBeforeInitCompletionEvaluator : CheckEvaluator {
    override val id get() = "events_before_init_completion"

    /**
     * One entry per offending event name: how often it was seen, its earliest timestamp, and the
     * properties of the first occurrence, which copy never replaces.
     */
    data class Violation(val name: String, val count: Int, val firstSeen: Long, val properties: Map<String, Any>?)

    /**
     * This is kept across evaluate calls and assigned only once. After the first completion this
     * instance sees, every later run compares against that same cutoff, and repeated
     * InitCompletedEvents do not move it.
     */
    private var initCompletedTimestamp: Long? = null

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val violations = mutableMapOf<String, Violation>()

        events.forEach { event ->
            when (event) {
                is InitCompletedEvent -> {
                    if (initCompletedTimestamp == null) {
                        initCompletedTimestamp = event.timestamp
                    }
                }
                is EventTrackedEvent -> {
                    // Flag the event if init has not completed yet or the event happened before it
                    val initTimestamp = initCompletedTimestamp
                    // A tracked event met before any InitCompletedEvent in list order is flagged
                    // even if its timestamp is later. For example, events named a at 10 and then
                    // 5, with no completion, give count 2 and firstSeen 5.
                    if (initTimestamp == null || event.timestamp < initTimestamp) {
                        violations[event.name] = violations[event.name]?.let {
                            it.copy(
                                count = it.count + 1,
                                firstSeen = minOf(it.firstSeen, event.timestamp),
                            )
                        } ?: Violation(event.name, 1, event.timestamp, event.properties)
                    }
                }
                else -> Unit
            }
        }

        if (violations.isEmpty()) return null

        val state = HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "Event Tracked Before Initialization",
            description = "Avoid tracking events before the SDK is fully initialized. Wait for init completion to ensure events are correctly attributed.",
            evidence = violations.values.sortedBy { it.firstSeen }.map {
                HealthCheckIssueEvidence(
                    it.count,
                    buildMap {
                        put("event", it.name)
                        // The properties key is left out when the first occurrence carried none.
                        it.properties?.let { put("properties", it) }
                    },
                )
            },
        )
        return state
    }
}
