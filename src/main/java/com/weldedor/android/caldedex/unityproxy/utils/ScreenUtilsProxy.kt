/*
 * Reports screen density and whether the device counts as a tablet, read from a Context's
 * resources.
 */
package com.weldedor.android.caldedex.unityproxy.utils

import android.content.Context

object ScreenUtilsProxy {

    @JvmStatic
    fun getScreenDensity(context: Context): Float = context.resources.displayMetrics.density

    /**
     * Tablet means smallest screen width of at least 600dp; 600 counts, 599 does not.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600
}
