/*
 * Stores one waterfall result as a stats entry, then recalculates that placement's historic map on
 * the store's context.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.withContext
import java.util.Locale

internal suspend fun addWaterfallResult(
    waterfallResult: StatsWaterfallResult,
    store: StatsSource
) {
    val dao = store.dao
    // The network name is uppercased with Locale.US so the result does not depend on the device
    // locale; bidSeq reads the counter without changing it.
    val statsEntry = StatsEntry(
        placementId = waterfallResult.placementId,
        adType = waterfallResult.adType,
        network = waterfallResult.network.uppercase(Locale.US),
        bidSeq = store.counter.get(),
        bid = waterfallResult.ecpm,
        latency = waterfallResult.latency,
        requestTs = System.currentTimeMillis()
    )
    dao.addResult(statsEntry)
    // This step starts only after addResult has returned.
    withContext(store.context) {
        CalculateHistoricMapAction(store, waterfallResult.placementId)(this)
    }
}
