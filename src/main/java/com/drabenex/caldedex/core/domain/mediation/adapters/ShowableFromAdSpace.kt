package com.drabenex.caldedex.core.domain.mediation.adapters

import android.app.Activity

/** A fullscreen adapter that can also show its ad for a named ad space (a network placement). */
interface ShowableFromAdSpace {
    fun onShowed(activity: Activity, adSpace: String)
}
