package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Reads the last CPM entries stored under [key]. Returns `null` when there is no local store
 * or when reading fails; failures are logged.
 */
internal class GetLastFourCpmsAction(
    private val repository: StatsRepositoryDefault,
    private val key: String
) : suspend (CoroutineScope) -> List<Map<String, Any>>? {
    /**
     * The return inside runCatching leaves with null directly when there is no local store. Any
     * thrown error also yields null.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Map<String, Any>>? = runCatching {
        val store = repository.localStore ?: return null
        withContext(store.context, LastCpmsQuery(store, key))
    }.getOrElse { error ->
        CaldeDexLogger.warning { error.toString() }
        CaldeDexLogger.debug { error.stackTraceToString() }
        null
    }
}
