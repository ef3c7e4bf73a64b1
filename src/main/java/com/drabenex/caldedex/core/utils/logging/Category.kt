/*
 * Names the stream a log line is filed under, as an inline value class around a marker string. The
 * companion holds the predefined categories. Equality comes from the marker, so two categories
 * with the same marker compare equal.
 */
package com.drabenex.caldedex.core.utils.logging

@JvmInline
value class Category(
    val marker: String,
) {

    companion object {
        val default = Category("DEFAULT")
        internal val prebid = Category("PREBID")
        internal val banner = Category("BANNER")
        internal val interstitial = Category("INTERSTITIAL")
        internal val rewarded = Category("REWARDED")
        internal val appOpen = Category("APPOPEN")
        internal val native = Category("NATIVE")
        /**
         * initTag and init share the marker "INIT", so they are equal and log as one category.
         */
        internal val initTag = Category("INIT")
        internal val init = Category("INIT")
        internal val initialization = Category("INITIALIZATION")
        internal val CaldeDexAdsInit = Category("CALDEDEX_ADS_INIT")
        internal val ironSource = Category("IRONSOURCE")
        internal val waterfall = Category("WATERFALL")
        internal val segmentationStats = Category("SEGMENTATION_STATS")
        internal val segmentation = Category("SEGMENTATION")
        internal val waterfallCache = Category("WATERFALL_CACHE")
        internal val hostSwitch = Category("HOST_SWITCH")
        internal val hostsStorage = Category("HOSTS_STORAGE")
        internal val dataStore = Category("DATA_STORE")
        internal val cdnFallbackCache = Category("CDN_FALLBACK_CACHE")
        internal val ump = Category("UMP")
        internal val pingTag = Category("PING")
        internal val pacing = Category("PACING")
        internal val maxAdapter = Category("MAX_ADAPTER")
        /**
         * The marker comes from the AppLovin adapter's tag, and appLovin is only another name for
         * this same category.
         */
        internal val applovinTag = Category(applovin.adapter.NetworkTags.applovinTag)
        internal val appLovin = applovinTag
        internal val hostsRetrieval = Category("HOSTS_RETRIEVAL")
        internal val bannerLifecycle = Category("BANNER_LIFECYCLE")
        internal val adapterLoader = Category("ADAPTER_LOADER")
        internal val adExpiration = Category("AD_EXPIRATION")
        internal val userProperties = Category("USER_PROPERTIES")
        internal val userContext = Category("USER_CONTEXT")
        internal val purchases = Category("PURCHASES")
        internal val appEvent = Category("APP_EVENT")
        /**
         * These getters give Java distinct accessor names and return the default and banner
         * categories.
         */
        @get:JvmName("getDefaultCategory")
        internal val Default: Category get() = default
        @get:JvmName("getBannerCategory")
        internal val Banner: Category get() = banner

        /** The marker a category is held as, for Java code that names categories by their marker. */
        @JvmStatic
        fun constructor_impl(marker: String): String = marker
    }

    /**
     * Returns just the marker, so a string template prints, for example, "BANNER".
     */
    override fun toString(): String = marker
}
