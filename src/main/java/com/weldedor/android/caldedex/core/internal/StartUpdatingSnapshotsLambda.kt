/*
 * Stops the snapshot updater when the app enters background, and starts it for any other state.
 */
package com.weldedor.android.caldedex.core.internal

internal fun MetricSnapshotScheduler.onLifecycleState(state: AppLifecycleState) {
    when (state) {
        AppLifecycleState.BACKGROUND -> stopSnapshotUpdater()
        else -> startSnapshotUpdater()
    }
}
