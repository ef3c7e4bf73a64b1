/*
 * Converts the instance caching section of the init response, which uses short JSON keys, into an
 * InstanceCachingConfig whose configurations map is keyed by AdCacheType.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class InstanceCachingConfigDTO(
    @SerializedName("cre")
    private val cacheReportConfig: CacheReportConfigDto?,
    @SerializedName("ban")
    private val banner: InstanceCachingServiceConfigDto?,
    @SerializedName("ban_m")
    private val bannerMrec: InstanceCachingServiceConfigDto?,
    @SerializedName("itt")
    private val interstitial: InstanceCachingServiceConfigDto?,
    @SerializedName("rew")
    private val rewarded: InstanceCachingServiceConfigDto?,
    @SerializedName("apo")
    private val appOpen: InstanceCachingServiceConfigDto?,
    @SerializedName("nat_c")
    private val nativeCompact: InstanceCachingServiceConfigDto?,
    @SerializedName("nat_s")
    private val nativeStandard: InstanceCachingServiceConfigDto?,
) {

    /**
     * Each present section adds its entries to a fresh map. An absent section adds no key rather
     * than a null value, so a lookup for that cache type returns null. With every section present
     * the map has eight entries.
     */
    fun toDomain() = InstanceCachingConfig(
        cacheReportConfig = cacheReportConfig?.toModel(),
        configurations = buildMap {
            // The banner configuration applies to both banner cache types
            banner?.let {
                this[AdCacheType.BANNER] = it.toConfig()
                // toConfig is called separately for each key, so BANNER and LEADERBOARD each
                // receive the result of their own call on the same DTO.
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
            // The order of these blocks only sets the iteration order of the built map, not its
            // contents.
            nativeStandard?.let {
                this[AdCacheType.NATIVE_STANDARD] = it.toConfig()
            }
            nativeCompact?.let {
                this[AdCacheType.NATIVE_COMPACT] = it.toConfig()
            }
        }
    )
}
