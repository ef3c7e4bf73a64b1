/*
 * Keeps health check events, issue states and an init-failure flag in three MutableStateFlows, so
 * readers get either an immutable snapshot or an observable stream. Events and issues are written
 * with a copy-then-compareAndSet loop: each attempt builds a new collection from the current value
 * and retries if another thread replaced it first, so concurrent writes are not lost. The event
 * list is a sliding window of at most eventCapacity entries, and appending an InitFailedEvent also
 * raises the flag.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.infrastructure.repository

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.HealthCheckEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.InitFailedEvent
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.report.healthCheck
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueState
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class InMemoryHealthCheckRepository(
    private val eventCapacity: Int = DEFAULT_EVENT_CAPACITY,
) : HealthCheckRepository {

    init {
        // Capacity zero would send every append to the drop branch, where current.first() on an
        // empty list throws.
        require(eventCapacity > 0) { "Event capacity must be greater than zero" }
    }

    private companion object {
        const val DEFAULT_EVENT_CAPACITY = 500
    }

    /**
     * Each write replaces the list with a new one, so a list already returned by getEvents does
     * not change afterwards.
     */
    private val eventsFlow = MutableStateFlow<List<HealthCheckEvent>>(emptyList())
    private val issuesFlow = MutableStateFlow<Map<String, HealthCheckIssueState>>(emptyMap())
    /**
     * Only appendEvent sets this to true, and only clear resets it to false.
     */
    private val initFailedFlow = MutableStateFlow(false)

    override fun getEvents(): List<HealthCheckEvent> = eventsFlow.value

    override fun getInitFailed(): StateFlow<Boolean> = initFailedFlow.asStateFlow()

    override fun observeIssues(): StateFlow<Map<String, HealthCheckIssueState>> = issuesFlow.asStateFlow()

    override fun getIssues(): Map<String, HealthCheckIssueState> = issuesFlow.value

    override fun updateIssues(issues: List<HealthCheckIssueState>): Map<String, HealthCheckIssueState> {
        // Empty input returns the current map without logging or emitting a new value.
        if (issues.isEmpty()) return issuesFlow.value

        CaldeDexLogger.debug(Category.healthCheck) { "Updating health check issues: ${issues.size}" }
        while (true) {
            val current = issuesFlow.value
            val updated = current.toMutableMap()
            // Example: current {a=A1}, issues [a=A2, b=B1, a=A3] gives {a=A3, b=B1}.
            for (state in issues) {
                // The last state with a given id wins, including duplicates within issues.
                updated[state.id] = state
            }

            // If another writer changed the map since it was read, this fails and the loop
            // rebuilds from the newer value.
            if (issuesFlow.compareAndSet(current, updated)) {
                CaldeDexLogger.info(Category.healthCheck) { "HealthCheck issues updated to: ${updated.size}" }
                return updated
            }
        }
    }

    override fun appendEvent(event: HealthCheckEvent) {
        while (true) {
            val current = eventsFlow.value
            // Example with capacity 3: [e1, e2, e3] plus e4 becomes [e2, e3, e4].
            val updated = if (current.size < eventCapacity) {
                current + event
            } else {
                // Drop the oldest event to stay within capacity.
                CaldeDexLogger.debug(Category.healthCheck) { "HealthCheck removed event because of max capacity: ${current.first()}" }
                current.drop(1) + event
            }
            if (eventsFlow.compareAndSet(current, updated)) {
                break
            }
        }
        // The flag is set only after the event is stored, so anyone who sees true can also find
        // the failure event in getEvents.
        if (event is InitFailedEvent) {
            initFailedFlow.value = true
        }
        // This reads the flow again, so the count may include events appended by other threads
        // since this append.
        CaldeDexLogger.debug(Category.healthCheck) { "HealthCheck event appended (events: ${eventsFlow.value.size})" }
    }

    override fun clear() {
        // The three flows are reset one after another, not as one step, so a concurrent reader can
        // briefly see empty events alongside the old issues or flag.
        eventsFlow.value = emptyList()
        issuesFlow.value = emptyMap()
        initFailedFlow.value = false
        CaldeDexLogger.debug(Category.healthCheck) { "HealthCheck repository cleared" }
    }
}
