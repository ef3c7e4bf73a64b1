/*
 * Reports a critical issue when the SDK was initialized, or had its user properties changed, with
 * a user ID from a fixed set of template values. evaluate scans every event, remembers the last
 * matching ID and builds one evidence entry from it; no state is kept between calls.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.analyzer

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitStartedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.UserPropertiesChangedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueEvidence
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState

internal class InvalidUserIdEvaluator : CheckEvaluator {
    override val id: String = "invalid_user_id"

    override fun evaluate(events: List<HealthCheckEvent>): HealthCheckIssueState? {
        // Holds the most recent placeholder seen. A later placeholder overwrites an earlier one,
        // while a later real or null ID does not clear it.
        var usedUserId: String? = null

        events.forEach { event ->
            when (event) {
                is InitStartedEvent -> {
                    val userId = event.userId
                    if (userId != null && userId in placeholderUserIds) {
                        usedUserId = userId
                    }
                }

                is UserPropertiesChangedEvent -> {
                    val userId = event.userId
                    if (userId != null && userId in placeholderUserIds) {
                        usedUserId = userId
                    }
                }

                else -> Unit
            }
        }

        // With no placeholder found, the check passes and null is returned.
        val invalidUserId = usedUserId ?: return null

        // Evidence always has count 1 and names only the last placeholder ID, even if several
        // events used one.
        return HealthCheckIssueState(
            id = id,
            severity = HealthCheckIssueSeverity.CRITICAL,
            title = "Invalid User ID",
            description = "Use a real userId in CaldeDex.initialize to unlock targeting/segmentation & capping features, or avoid setting a userId at all if you don't have one (use null).",
            evidence = listOf(
                HealthCheckIssueEvidence(
                    count = 1,
                    info = mapOf(
                        "userId" to invalidUserId,
                    )
                )
            )
        )
    }

    private companion object {
        /**
         * Matching is exact and case-sensitive, which is why both user_id and User_id are listed.
         */
        val placeholderUserIds = setOf(
            "user_id",
            "User_id",
            "user-id",
            "<your-user-id>",
            "<an-optional-unique-user-id>",
            "UserId",
            ""
        )
    }
}
