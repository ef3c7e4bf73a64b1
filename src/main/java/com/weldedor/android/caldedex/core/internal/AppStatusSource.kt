package com.weldedor.android.caldedex.core.internal

/** Gives the app's current state for a request. */
internal interface AppStatusSource {
    fun get(): AppInfo2
}
