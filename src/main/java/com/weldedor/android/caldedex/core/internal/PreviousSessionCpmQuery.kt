/*
 * Builds a list of maps from stored results of earlier sessions. Each map gives the network and
 * ecpm of the first row in a session group and, when the group has more than one row, of its last
 * row. The list holds at most three groups.
 */
package com.weldedor.android.caldedex.core.internal

internal class PreviousSessionCpmQuery(
    private val store: StatsSource,
    private val sessionId: String,
) {

    // Reports the first and, when there is more than one, the last result of each previous session
    suspend fun getPreviousSessionCpm(): List<Map<String, Any>> {
        // groupBy keeps session counters in the order they first appear and keeps row order inside
        // each group, so "first" and "last" follow the order the dao returns.
        return store.dao.getResultsPreviousSessions(
            sessionId,
            store.counter.get(),
            3,
        )
            .groupBy { it.sessionCounter }
            .map { group ->
                if (group.value.size > 1) {
                    // For example, rows A, B and C in one group give first A and last C.
                    mapOf(
                        "first" to mapOf(
                            "network" to group.value.first().network,
                            "cpm" to group.value.first().ecpm,
                        ),
                        "last" to mapOf(
                            "network" to group.value.last().network,
                            "cpm" to group.value.last().ecpm,
                        ),
                    )
                } else {
                    mapOf(
                        "first" to mapOf(
                            "network" to group.value.first().network,
                            "cpm" to group.value.first().ecpm,
                        ),
                    )
                }
            }
            .let { previousSessionCpm ->
                if (previousSessionCpm.isNotEmpty()) {
                    // With five groups this keeps only indices 0 to 2.
                    previousSessionCpm.subList(
                        0,
                        previousSessionCpm.size.coerceAtMost(3),
                    )
                } else {
                    emptyList()
                }
            }
    }
}
