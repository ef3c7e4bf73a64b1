/*
 * A suspendable no-argument action that calls the repository's getLastSessionIds with null and
 * zero.
 */
package com.weldedor.android.caldedex.core.internal

// Re-enters getLastSessionIds when resumed.
private class GetLastSessionIdsContinuation(
    private val repository: SegmentationStatsRepository
) : suspend () -> Unit {
    override suspend fun invoke() {
        repository.getLastSessionIds(null, 0)
    }
}
