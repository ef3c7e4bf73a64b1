package com.weldedor.android.caldedex.core.api

import android.app.Activity

/**
 * What the simplified API's fullscreen formats share: one auto-loading ad a placement; a show
 * without a placement picks among the loaded ones, and an ad space names where in the app it is
 * shown. [L] is the format's own listener.
 */
interface FullscreenFormat<L : FullscreenListener> {
    fun addListener(listener: L)

    fun load(placementId: String)

    fun show(placementId: String, activity: Activity)

    fun show(activity: Activity)

    fun show(placementId: String, activity: Activity, adSpace: String)

    fun show(activity: Activity, adSpace: String)

    fun isReady(placementId: String): Boolean

    fun isReady(): Boolean

    fun isAdSpaceCapped(adSpace: String): Boolean
}
