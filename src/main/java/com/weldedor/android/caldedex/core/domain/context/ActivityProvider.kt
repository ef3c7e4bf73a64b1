package com.weldedor.android.caldedex.core.domain.context

import android.app.Activity

/** The activity the app shows now, if any. */
fun interface ActivityProvider {
    fun provide(): Activity?
}
