/*
 * Reads network and ecpm results for a placement within the session numbered by store.counter and
 * returns each result as a two-key map.
 */
package com.weldedor.android.caldedex.core.internal

internal class SessionCpmQuery(private val store: StatsSource, private val placement: String) {
    suspend fun getSessionCpm(): List<Map<String, Any>> {
        val currentSessionsCount = store.dao.getLifecycleCount(store.counter.get(), placement)
        // A session with no lifecycle rows for this placement returns an empty list without
        // querying results.
        if (currentSessionsCount < 1) {
            return emptyList()
        }

        val latestEntry = store.dao.getResultsCurrentSessions(placement, store.counter.get(), 3)
        return latestEntry.map {
            mapOf(
                "network" to it.network,
                "cpm" to it.ecpm
            )
        }
    }
}
