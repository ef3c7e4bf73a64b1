package com.weldedor.android.caldedex.core.internal

/**
 * The viewability settings from the last init, keyed by network, ad unit and ad type names.
 */
object ViewabilityConfigStore {
    @JvmField
    @Volatile
    var configurations: Map<String, LoadInfo> = emptyMap()
}
