/*
 * Counts AdapterAlreadyInitializedEvents per adapter name and, if any were seen, reports them as a
 * single CRITICAL issue. Each evaluate call builds its map from the given list alone, so nothing
 * carries over between calls. Evidence rows are sorted by each adapter's earliest timestamp.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.AdapterAlreadyInitializedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects when mediation adapters are initialized before CaldeDex's initialization flow.
 */
internal class ExternallyInitializedAdapterEvaluator : CheckEvaluator {

    override val id = "adapter_externally_initialized"

    /**
     * Aggregate for one adapter name: count starts at 1 and firstSeen holds the smallest timestamp
     * seen.
     */
    data class AdapterViolation(val name: String, val count: Int, val firstSeen: Long)

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val violations = mutableMapOf<String, AdapterViolation>()

        events.forEach { event ->
            when (event) {
                is AdapterAlreadyInitializedEvent -> {
                    // Repeats of the same name are merged. For example, timestamps 30 then 12 for
                    // one adapter give count 2 and firstSeen 12, whatever the list order.
                    violations[event.name] = violations[event.name]?.let {
                        it.copy(
                            count = it.count + 1,
                            firstSeen = minOf(it.firstSeen, event.timestamp),
                        )
                    } ?: AdapterViolation(event.name, 1, event.timestamp)
                }
                else -> Unit
            }
        }

        /**
         * No matching event means no issue, so null is returned rather than a state with empty
         * evidence.
         */
        if (violations.isEmpty()) return null

        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Adapter Initialized Before CaldeDex",
            description = "One or more mediation/network adapters were initialized before CaldeDex's initialization. " +
                "This can cause undefined behavior and should be avoided. Let CaldeDex initialize other mediation SDKs directly.",
            evidence = violations.values.sortedBy { it.firstSeen }.map {
                HealthCheckIssueEvidence(
                    it.count,
                    buildMap {
                        put("adapter", it.name)
                        // firstSeen is written into the evidence itself, so the report shows when
                        // each adapter was first found already initialized.
                        put("firstSeen", it.firstSeen)
                    },
                )
            },
        )
    }
}
