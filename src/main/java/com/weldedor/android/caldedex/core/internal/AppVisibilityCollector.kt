package com.weldedor.android.caldedex.core.internal

/**
 * Updates the timer's foreground flag and its schedule when the app visibility changes.
 */
internal fun AppVisibilityAwareTimer.onAppLifecycleState(stateChange: AppLifecycleState) {
    // Both states set the flag before rescheduling, so updateSchedule sees the new visibility.
    when (stateChange) {
        AppLifecycleState.FOREGROUND -> {
            inForeground = true
            updateSchedule()
        }
        AppLifecycleState.BACKGROUND -> {
            inForeground = false
            updateSchedule()
        }
    }
}
