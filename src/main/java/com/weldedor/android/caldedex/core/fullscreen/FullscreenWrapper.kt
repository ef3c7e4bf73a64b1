package com.weldedor.android.caldedex.core.fullscreen

import android.app.Activity

/** One load of a placement's classic ad, as the auto-loading ad drives it. */
internal interface FullscreenWrapper<T> {
    val ad: T

    fun isReady(): Boolean

    fun load()

    fun show(activity: Activity, placementId: String?)

    fun destroy()
}
