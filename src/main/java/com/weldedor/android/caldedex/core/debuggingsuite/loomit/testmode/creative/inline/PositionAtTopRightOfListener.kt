package com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.inline

import android.view.View
import android.view.ViewTreeObserver

/** Keeps [view] in the top-right corner of [parent], [margin] pixels in, each time layout runs. */
internal class PositionAtTopRightOfListener(
    private val view: View,
    private val parent: View,
    private val margin: Int,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.x = (parent.width - view.width - margin).toFloat()
        view.y = margin.toFloat()
    }
}
