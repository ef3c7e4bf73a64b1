package com.weldedor.android.caldedex.core.internal

/**
 * Caching settings keyed by short per-ad-type section names.
 */
internal data class InstanceCachingConfigDTO(
    @u5.c_2("cre")
    private val cacheReportConfig: CacheReportConfigDto?,
    @u5.c_2("ban")
    private val banner: InstanceCachingServiceConfigDto?,
    @u5.c_2("ban_m")
    private val bannerMrec: InstanceCachingServiceConfigDto?,
    @u5.c_2("itt")
    private val interstitial: InstanceCachingServiceConfigDto?,
    @u5.c_2("rew")
    private val rewarded: InstanceCachingServiceConfigDto?,
    @u5.c_2("apo")
    private val appOpen: InstanceCachingServiceConfigDto?,
    @u5.c_2("nat_c")
    private val nativeCompact: InstanceCachingServiceConfigDto?,
    @u5.c_2("nat_s")
    private val nativeStandard: InstanceCachingServiceConfigDto?,
) {

    /**
     * A missing section leaves its cache type out of the map. Leaderboard is the only type that
     * takes another section's settings.
     */
    fun toDomain() = InstanceCachingConfig(
        cacheReportConfig = cacheReportConfig?.toDomain(),
        adTypeConfigMap = buildMap {
            // The banner configuration applies to both banner cache types
            banner?.let {
                this[AdCacheType.BANNER] = it.toConfig()
                this[AdCacheType.LEADERBOARD] = it.toConfig()
            }
            bannerMrec?.let {
                this[AdCacheType.MREC] = it.toConfig()
            }
            interstitial?.let {
                this[AdCacheType.INTERSTITIAL] = it.toConfig()
            }
            rewarded?.let {
                this[AdCacheType.REWARDED] = it.toConfig()
            }
            appOpen?.let {
                this[AdCacheType.APP_OPEN] = it.toConfig()
            }
            nativeStandard?.let {
                this[AdCacheType.NATIVE_STANDARD] = it.toConfig()
            }
            nativeCompact?.let {
                this[AdCacheType.NATIVE_COMPACT] = it.toConfig()
            }
        }
    )
}
