package com.weldedor.android.caldedex.core.internal

data class AdRepositoryConfig(
    val adTypeConfigs: List<AdRequestConfig>,
    val parallelism: Int?,
    val cacheReportConfig: CacheReportConfig?,
    val config: GenericConfig?
) {
    data class GenericConfig(
        val iafConfig: AdSelection?
    )

    /**
     * Never returns null. An unknown ad type gets a built-in config with cache size 2 to 4, at
     * most two retry attempts, and no preload.
     */
    fun findAdTypeConfig(adType: AdCacheType): AdRequestConfig  {
        return adTypeConfigs.firstOrNull {
            // Ad types are matched by their text, so values of different classes with the same
            // text still match.
            it.adType.toString() == adType.toString()
        } ?: AdRequestConfig(
            loadTimeout = emptyList(),
            showTimeout = emptyList(),
            cacheRange = CacheRange(minCacheSize = 2, maxCacheSize = 4),
            retry = RetryPolicy(expTime = 3000L, minCallTime = 4, maxCallAttempts = 2),
            qa = QaConfig(time = 2),
            adType = adType,
            preload = false
        )
    }
}
