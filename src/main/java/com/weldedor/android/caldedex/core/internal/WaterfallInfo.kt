/*
 * Carries optional cache information as a string, null by default; only this module can construct
 * it.
 */
package com.weldedor.android.caldedex.core.internal

data class WaterfallInfo internal constructor(
    val cacheInfo: String? = null
)
