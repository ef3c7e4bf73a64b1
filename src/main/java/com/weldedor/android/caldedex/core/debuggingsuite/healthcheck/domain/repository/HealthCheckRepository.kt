package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository

import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import kotlinx.coroutines.flow.StateFlow

/**
 * Issues are keyed by id: updateIssues replaces entries that share an id and returns the resulting
 * map, which getIssues also returns without subscribing. Events are stored apart from issues in a
 * persistent queue, and clear removes the persisted events.
 */
internal interface HealthCheckRepository {

    /**
     * @returns a flow with the latest set of the Health Check Issues.
     */
    fun observeIssues(): StateFlow<Map<String, HealthCheckIssueState>>

    /**
     * Updates the set of the Health Check Issues. Emits an event with the new set of issues to all the subscribers of
     * the [observeIssues] method.
     *
     * @param issues full set of issues. It may contain the same issues that have been added previously (in which they
     * will be replaced with the new value), or new issues.
     * @return the latest set of issues.
     */
    fun updateIssues(
        issues: List<HealthCheckIssueState>
    ): Map<String, HealthCheckIssueState>

    /**
     * @return the latest set of issues, or an empty map in the case that the set has never been updated yet. For
     * observing the latest values, [observeIssues] shall be used instead.
     */
    fun getIssues(): Map<String, HealthCheckIssueState>

    /**
     * @return a Flow that indicates whether the initialization has failed.
     */
    fun getInitFailed(): StateFlow<Boolean>

    /**
     * Stores a [HealthCheckEvent] into a persistent queue
     *
     * @param event event to store
     */
    fun appendEvent(event: HealthCheckEvent)

    /**
     * @return the latest set of persisted events, or an empty list it there's no any.
     */
    fun getEvents(): List<HealthCheckEvent>

    /**
     * removes the current set of persisted events
     */
    fun clear()
}
