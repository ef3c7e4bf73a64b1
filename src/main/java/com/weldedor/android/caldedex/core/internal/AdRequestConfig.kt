/*
 * Holds the request settings for one ad cache type: eager and lazy placement lists, cache range,
 * retry policy, QA config and a greedy flag.
 */
package com.weldedor.android.caldedex.core.internal

internal data class AdRequestConfig(
    val eagerPlacements: List<Placement2>,
    val lazyPlacements: List<Placement2>,
    val cacheRange: CacheRange,
    val retryPolicy: RetryPolicy,
    val qaConfig: QaConfig,
    val adType: AdCacheType,
    val greedy: Boolean,
) {
    /**
     * Puts adType first under the label ad_type and inlines cacheRange, retryPolicy and qaConfig
     * through their own string forms, without labels.
     */
    override fun toString(): String =
        "ad_type=$adType, eagerPlacements=$eagerPlacements, lazyPlacements=$lazyPlacements, $cacheRange, greedy=$greedy, $retryPolicy, $qaConfig)"
}
