/*
 * Flags ad load requests made before SDK initialization finished, and reports them as a critical
 * issue. evaluate walks the events in list order and records the first InitCompleted timestamp in
 * a field that outlives the call. It tallies each qualifying LoadRequested per placement and ad
 * type into a Violation. Each tally becomes one evidence entry, sorted by earliest sighting.
 * Because the init time is never cleared, later calls judge loads against the first completion
 * this instance ever saw.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.LoadRequestedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects when ad loads are requested before SDK initialization completes.
 * 
 * This can lead to:
 * - Failed ad requests
 * - Poor user experience
 */
internal class NoLoadBeforeInitEvaluator : CheckEvaluator {
    
    override val id: String
        get() = "no_load_before_init"

    private data class Violation(
        val placementId: String,
        val adType: AdType,
        val count: Int,
        val firstSeen: Long,
        val lastSeen: Long
    )

    /**
     * Set once and never reset, so every later evaluate call on this instance shares it.
     */
    private var initCompletedAt: Long? = null

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Loads for the same placement and ad type merge into one entry; the string key joins the
        // placement id and the ad type's value.
        val violations = mutableMapOf<String, Violation>() // key: placementId_adType
        
        events.forEach { event ->
            when (event) {
                is InitCompletedEvent -> {
                    // Only the first completion counts; later InitCompleted events leave the
                    // recorded time unchanged.
                    if (initCompletedAt == null) {
                        initCompletedAt = event.timestamp
                    }
                }
                
                is LoadRequestedEvent -> {
                    val initTime = initCompletedAt
                    // A load seen before any completion in list order counts whatever its
                    // timestamp. After a completion it counts only if it is earlier: with init at
                    // 1000, a load at 900 is flagged but one at 1200 is not.
                    if (initTime == null || event.timestamp < initTime) {
                        val key = "${event.placementId}_${event.adType.value}"
                        val existing = violations[key]
                        
                        if (existing != null) {
                            // minOf and maxOf keep the range correct even when events arrive out
                            // of timestamp order.
                            violations[key] = existing.copy(
                                count = existing.count + 1,
                                firstSeen = minOf(existing.firstSeen, event.timestamp),
                                lastSeen = maxOf(existing.lastSeen, event.timestamp)
                            )
                        } else {
                            // The first sighting starts the count at one and both range ends at
                            // its own timestamp.
                            violations[key] = Violation(
                                placementId = event.placementId,
                                adType = event.adType,
                                count = 1,
                                firstSeen = event.timestamp,
                                lastSeen = event.timestamp
                            )
                        }
                    }
                }
                
                else -> { /* Ignore other events */ }
            }
        }
        
        // Returning null means this check raises no issue.
        if (violations.isEmpty()) {
            return null // No violations found
        }
        
        // Generate issue
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Ad Load Before Initialization",
            description = "Ad loads were requested before the SDK initialization completed. " +
                    "This can lead to failed ad requests and poor user experience.",
            evidence = violations.values
                .sortedBy { it.firstSeen }
                .map { violation ->
                    HealthCheckIssueEvidence(
                        count = violation.count,
                        info = mapOf(
                            "placementId" to violation.placementId,
                            "adType" to violation.adType.longName,
                            "firstSeen" to violation.firstSeen,
                            "lastSeen" to violation.lastSeen
                        )
                    )
                }
        )
    }
    
    companion object
}
