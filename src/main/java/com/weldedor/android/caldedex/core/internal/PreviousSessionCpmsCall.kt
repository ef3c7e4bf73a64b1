/*
 * Fetches the previous session's CPM rows from the repository's local store. It returns null when
 * there is no store or when the query throws.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.runSafeCatching
import kotlinx.coroutines.withContext

internal class PreviousSessionCpmsCall(
    val repository: StatsRepositoryDefault,
    val sessionId: String,
) {
    suspend operator fun invoke(): List<Map<String, Any?>>? {
        val localStore = repository.localStore ?: return null
        // Any failure becomes null, so callers cannot tell a missing store from a failed query.
        return runSafeCatching(onFailure = { e: Throwable -> null }) {
            // The query runs on the store's own coroutine context rather than on the caller's.
            withContext(localStore.context) {
                PreviousSessionCpmQuery(localStore, sessionId).getPreviousSessionCpm()
            }
        }
    }
}
