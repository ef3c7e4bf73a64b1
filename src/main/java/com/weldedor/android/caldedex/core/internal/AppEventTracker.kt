package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.AppEvent

/** Tracks the app's own events. */
internal fun interface AppEventTracker {
    suspend fun track(event: AppEvent)
}
