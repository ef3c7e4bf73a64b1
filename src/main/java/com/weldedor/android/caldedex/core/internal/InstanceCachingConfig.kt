/*
 * Pairs an optional cache report config with caching settings for each AdCacheType.
 */
package com.weldedor.android.caldedex.core.internal

internal data class InstanceCachingConfig(
    val cacheReportConfig: CacheReportConfig?,
    val configurations: Map<AdCacheType, InstanceCachingServiceConfig>,
)
