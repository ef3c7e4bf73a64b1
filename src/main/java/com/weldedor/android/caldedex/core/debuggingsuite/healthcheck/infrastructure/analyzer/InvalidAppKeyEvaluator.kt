/*
 * Checks whether initialization was started with an app key from a fixed set of placeholder values
 * and, if so, reports a CRITICAL issue naming that key. Every InitStartedEvent in the list is
 * inspected, null keys are skipped, and no state survives between calls.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

/**
 * Detects if CaldeDex was initialized with a placeholder or invalid app key.
 * Generates a CRITICAL severity issue if placeholder values are detected.
 */
internal class InvalidAppKeyEvaluator : CheckEvaluator {
    override val id = "invalid_app_key"

    /**
     * Only exact, case-sensitive matches count; a key that merely contains one of these strings is
     * not flagged.
     */
    private val placeholderAppKeys = setOf(
        "<your-app-key>",
        "appKey",
        "[YOUR_IOS_APP_KEY_HERE]",
        "[YOUR_ANDROID_APP_KEY_HERE]",
        "[YOUR_APP_KEY_HERE]",
        ""
    )

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        var invalidKey: String? = null

        events.forEach { event ->
            if (event is InitStartedEvent) {
                val key = event.appKey
                // If several InitStartedEvents carry placeholder keys, the last one in list order
                // is reported. A later real key does not clear an earlier match.
                if (key != null && placeholderAppKeys.contains(key)) {
                    invalidKey = key
                }
            }
        }

        // Without a matching key the evaluator reports nothing.
        if (invalidKey == null) return null

        // The evidence always holds one row with count 1, even when several init events matched.
        val state = HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid App Key",
            description = "Use a real appKey in CaldeDex.initialize to ensure proper SDK functionality and ad delivery.",
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = 1,
                    info = mapOf("app_key" to invalidKey!!),
                ),
            ),
        )

        return state
    }
}
