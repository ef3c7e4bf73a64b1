/*
 * Sets the stats counter to the last stored session count plus one; when none is stored, -1 + 1
 * starts it at zero.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.CoroutineScope

private class UpdateCurrentSessionAction(
    private val statsStore: StatsSource
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        statsStore.counter.set(
            (statsStore.dao.getLastSessionCount() ?: -1L) + 1
        )
    }
}
