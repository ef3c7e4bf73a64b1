/*
 * Supplies the banner logging category and a View extension. The extension moves a view with a
 * ViewGroup parent to its last child slot when it is not already there, logging the move.
 */
package com.weldedor.android.caldedex.unityproxy.banner

import android.view.View
import android.view.ViewGroup
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

private val loggerCategory = Category("BANNER-UNITY")

fun Category.Companion.getBannerUnity() = loggerCategory

fun View.ensureIsOnTop() {
    val parent = this.parent as? ViewGroup ?: return

    if (parent.indexOfChild(this) != parent.childCount - 1) {
        CaldeDexLogger.debug(Category.getBannerUnity()) { "Banner may be overlapped, moving to top..." }
        this.bringToFront()
    }
}
