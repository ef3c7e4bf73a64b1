/*
 * Fetches the histogram for one fixed key from the store and writes it into the store's cache
 * under that same key.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope

internal class CalculateHistoricMapAction(
    private val store: StatsSource,
    private val key: String,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val histogram = store.getHistogram(key = key)
        store.cache.put(key, histogram)
    }
}
