package com.drabenex.caldedex.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener

/** An adapter whose loaded ad is shown full screen. */
interface Showable {
    var showListener: AdapterShowListener?
    fun show(activity: Activity)
    fun isReady(): Boolean = true
}
