/*
 * Flags purchases tracked before SDK initialization finished and groups them by product into one
 * critical issue. evaluate walks the events in list order. It stores the timestamp of the first
 * InitCompletedEvent it meets in initTimestamp. Each PurchaseTrackedEvent that comes with no
 * stored timestamp, or with an earlier timestamp, is tallied in a per-call map keyed by
 * identifier. initTimestamp lives on the instance and is never cleared, so later calls compare
 * against it too.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.PurchaseTrackedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import kotlin.math.min

internal class PurchasesBeforeInitCompletionEvaluator : CheckEvaluator {

    override val id: String = "purchases_before_init_completion"

    /**
     * Holds the first init completion this instance has seen. Later InitCompletedEvents never move
     * it, in this call or in any later one.
     */
    private var initTimestamp: Long? = null

    /**
     * Holds one tally per identifier. price comes from the first matching purchase and is kept by
     * later copies, while firstSeen holds the earliest timestamp.
     */
    private data class Violation(
        val identifier: String,
        val price: String,
        val count: Int,
        val firstSeen: Long
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val violations = mutableMapOf<String, Violation>()

        events.forEach { event ->
            when (event) {
                is InitCompletedEvent -> {
                    if (initTimestamp == null) {
                        initTimestamp = event.timestamp
                    }
                }
                is PurchaseTrackedEvent -> {
                    // Only an init completion already passed in the walk counts. A purchase
                    // stamped exactly at the init time is not flagged.
                    if (initTimestamp == null || event.timestamp < initTimestamp!!) {
                        // Falls back from sku to name to "unknown", so all purchases with neither
                        // set share one entry.
                        val identifier = event.sku ?: event.name ?: "unknown"
                        val price = event.price
                        val timestamp = event.timestamp

                        val violationEntry = violations[identifier]
                        if (violationEntry == null) {
                            violations[identifier] = Violation(
                                identifier = identifier,
                                price = price,
                                count = 1,
                                firstSeen = timestamp
                            )
                        } else {
                            // For example, purchases of one sku at 5 and then at 3 give count 2
                            // and firstSeen 3.
                            violations[identifier] = violationEntry.copy(
                                count = violationEntry.count + 1,
                                firstSeen = min(violationEntry.firstSeen, timestamp)
                            )
                        }
                    }
                }
                else -> {}
            }
        }

        if (violations.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Purchase Tracked Before Initialization",
            description = "Avoid tracking purchases before SDK initialization. Wait for init completion to assure purchases are correctly attributed to the correct user.",
            evidence = violations.values.sortedBy { it.firstSeen }.map {
                // Evidence is ordered by the earliest offending purchase, not by the order in
                // which identifiers were first met.
                HealthCheckIssueEvidence(
                    count = it.count,
                    info = mapOf(
                        "purchase" to it.identifier,
                        "price" to it.price
                    )
                )
            }
        )
    }
}
