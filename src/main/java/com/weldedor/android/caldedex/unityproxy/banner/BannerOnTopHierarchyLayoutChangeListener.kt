package com.weldedor.android.caldedex.unityproxy.banner

import android.view.View

/** Keeps the banner's [view] above the game's other views each time the screen's layout runs. */
internal class BannerOnTopHierarchyLayoutChangeListener(private val view: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        view.ensureIsOnTop()
    }
}
