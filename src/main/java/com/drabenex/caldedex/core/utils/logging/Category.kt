package com.drabenex.caldedex.core.utils.logging

/**
 * A value class, so a Category is usually just its marker string at runtime.
 */
@JvmInline
value class Category(
    val marker: String,
) {

    /**
     * Only default is public; the other categories are internal to this module.
     */
    companion object {
        val default = Category("DEFAULT")
        internal val prebid = Category("PREBID")
        internal val banner = Category("BANNER")
        internal val interstitial = Category("INTERSTITIAL")
        internal val rewarded = Category("REWARDED")
        internal val appOpen = Category("APPOPEN")
        internal val native = Category("NATIVE")
    }
}
