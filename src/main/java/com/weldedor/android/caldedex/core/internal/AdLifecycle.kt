/*
 * Describes one ad lifecycle by id and count, with its clock and an optional overall-time
 * snapshot, and stamps its creation time from that clock once, at construction.
 */
package com.weldedor.android.caldedex.core.internal

internal class AdLifecycle(
    val lifecycleId: String,
    val lifecycleCount: Int,
    val timeProvider: Clock,
    val snapshotOverallTime: Long?,
) {
    val createdAt = timeProvider.now()

    // Identity is defined by the lifecycle id and count only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as AdLifecycle
        if (lifecycleId != other.lifecycleId) return false
        return lifecycleCount == other.lifecycleCount
    }

    /**
     * Matches equals, so the same id and count always give the same hash; for example, count 2
     * gives idHash * 31 + 2.
     */
    override fun hashCode(): Int = lifecycleId.hashCode() * 31 + lifecycleCount

    override fun toString(): String =
        "AdLifecycle(lifecycleId=$lifecycleId, lifecycleCount=$lifecycleCount, timeProvider=$timeProvider, snapshotOverallTime=$snapshotOverallTime)"
}
