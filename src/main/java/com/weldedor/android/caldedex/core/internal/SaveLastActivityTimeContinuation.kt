package com.weldedor.android.caldedex.core.internal

/**
 * Records the last-activity timestamp for the owning GlobalStatService.
 */
private class SaveLastActivityTimeContinuation(
    private val owner: GlobalStatService
) {

    suspend fun storeActivityTime() {
        // Persists the time under the key through the data store and keeps the in-memory value in sync
        owner.storeTime(GlobalStatService.lastActivityTimeKey) { time ->
            owner.lastActivityTime = time
        }
    }
}
