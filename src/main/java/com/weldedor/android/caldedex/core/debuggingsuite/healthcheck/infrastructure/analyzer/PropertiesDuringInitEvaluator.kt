package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitCompletedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects when user properties are changed during SDK initialization.
 * 
 * This is problematic because:
 * - Properties changed during init may not be applied correctly
 * - User should wait for init completion before changing properties
 */
internal class PropertiesDuringInitEvaluator : CheckEvaluator {
    
    override val id: String
        get() = "properties_during_init"

    /**
     * These persist across evaluate calls. Each InitStarted replaces the start and clears the end,
     * which then keeps the first completion or failure seen after that start.
     */
    private var initStartedAt: Long? = null
    private var initEndedAt: Long? = null

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        val propertyChanges = mutableListOf<UserPropertiesChangedEvent>()
        
        // Find init period and property changes
        events.forEach { event ->
            when (event) {
                is InitStartedEvent -> {
                    initStartedAt = event.timestamp
                    initEndedAt = null
                }
                is InitCompletedEvent, is InitFailedEvent -> {
                    // A failure closes the init period in the same way as a completion.
                    if (initEndedAt == null) {
                        initEndedAt = event.timestamp
                    }
                }
                is UserPropertiesChangedEvent -> {
                    propertyChanges += event
                }
                else -> { /* Ignore other events */ }
            }
        }
        
        // Check if any property changes occurred during init
        val initStart = initStartedAt ?: return null
        // A null end means init has not finished yet. Every change at or after the start then
        // counts.
        val initEnd = initEndedAt

        // Filter property changes during init period
        val violations = propertyChanges.filter { change ->
            val finite = initEnd
            // The period is half-open, from start up to end. With a start of 1000 and an end of
            // 2000, a change at 1000 counts and a change at 2000 does not.
            val afterStart = change.timestamp >= initStart
            val beforeEnd = finite == null || change.timestamp < finite

            afterStart && beforeEnd
        }
        
        if (violations.isEmpty()) {
            return null // No violations found
        }
        
        // Generate issue
        val firstViolation = violations.first()
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.WARNING,
            title = "Properties Changed During Initialization",
            description = "Avoid changing user properties during SDK initialization. " +
                    "Wait for init completion to ensure properties are correctly applied.",
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = violations.size,
                    info = buildMap<String, Any> {
                        // First and last follow list order, not the smallest or largest timestamp.
                        put("firstSeen", firstViolation.timestamp)
                        put("lastSeen", violations.last().timestamp)
                        // userId and customProperties come from the first violation only. Each is
                        // left out when it is null.
                        firstViolation.userId?.let { put("userId", it) }
                        firstViolation.customProperties?.let { put("customProperties", it) }
                    }
                )
            )
        )
    }
    
    companion object
}
