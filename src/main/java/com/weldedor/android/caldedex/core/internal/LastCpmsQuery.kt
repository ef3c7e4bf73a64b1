package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope

/** The last four stored results of [key], newest first, each as its "network" and "cpm". */
internal class LastCpmsQuery(private val store: StatsSource, private val key: String) :
    suspend (CoroutineScope) -> List<Map<String, Any>> {
    override suspend fun invoke(scope: CoroutineScope): List<Map<String, Any>> =
        store.dao.getLastResults(key, 4).map { mapOf("network" to it.network, "cpm" to it.ecpm) }
}
