/*
 * Groups per-ad-type request settings with optional parallelism, cache-report and generic
 * settings, and resolves the request settings for one ad type.
 */
package com.weldedor.android.caldedex.core.internal

internal data class AdRepositoryConfig(
    val adTypeConfigs: List<AdRequestConfig>,
    val parallelism: Int?,
    val cacheReportConfig: CacheReportConfig?,
    val config: GenericConfig?
) {
    data class GenericConfig(
        val iafConfig: AdSelection?
    )

    fun findAdTypeConfig(adType: AdCacheType): AdRequestConfig  {
        return adTypeConfigs.firstOrNull {
            // Matches on the toString() text of both ad types. When none matches, it builds a
            // default with no placements, cache range 2 to 4, a 3000 ms initial retry delay, retry
            // limit 2, base 4, and greedy off.
            it.adType.toString() == adType.toString()
        } ?: AdRequestConfig(
            eagerPlacements = emptyList(),
            lazyPlacements = emptyList(),
            cacheRange = CacheRange(2, 4),
            retryPolicy = RetryPolicy(initialDelayMillis = 3000L, limit = 2, base = 4),
            qaConfig = QaConfig(time = 2),
            adType = adType,
            greedy = false
        )
    }
}
