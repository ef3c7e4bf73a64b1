/*
 * Updates the timer's connectivity flag, logs it and reschedules.
 */
package com.weldedor.android.caldedex.core.internal

internal fun AppVisibilityAwareTimer.onConnectivityChanged(online: Boolean) {
    // Assigned first so updateSchedule reads the new state.
    isConnected = online
    logDebug { "$tag connectivity changed: online=$online, remaining=${remainingMs.get()} ms" }
    updateSchedule()
}
