/*
 * Resumes by asking the snapshotter for a snapshot with both arguments null.
 */
package com.weldedor.android.caldedex.core.internal

private class SnapshotContinuation(
    private val snapshotter: MetricCalculatorSnapshotter
) {

    suspend fun snapshot(): Any? =
        snapshotter.snapshot(null, null)
}
