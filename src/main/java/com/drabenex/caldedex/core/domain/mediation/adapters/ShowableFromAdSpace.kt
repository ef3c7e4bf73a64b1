package com.drabenex.caldedex.core.domain.mediation.adapters

import android.app.Activity

/** An adapter whose ad can be shown for an ad space. */
interface ShowableFromAdSpace {
    fun onShowed(activity: Activity, adSpace: String)
}
