/*
 * Queries session CPM rows for one session on the local store's own coroutine context, all inside
 * runCatchingOrNull, and returns null when the repository has no local store.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.runCatchingOrNull
import kotlinx.coroutines.withContext

internal class GetSessionCpms(
    private val repository: StatsRepositoryDefault,
    private val sessionId: String,
) {
    suspend operator fun invoke(): List<Map<String, Any?>>? = runCatchingOrNull {
        val cache = repository.localStore ?: return@runCatchingOrNull null
        withContext(cache.context) { SessionCpmQuery(cache, sessionId).getSessionCpm() }
    }
}
