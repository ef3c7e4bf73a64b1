/*
 * Maps a JSON ad repository config, whose keys are short codes, into the domain
 * AdRepositoryConfig. Each ad format has its own optional entry. toModel turns every present entry
 * into an AdRequestConfig tagged with its AdCacheType, passes parallelism straight through, and
 * converts the two nested configs only when they are present.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepositoryConfigDTO(

    @SerializedName("ban")
    var banner: AdInstanceConfigDto?,

    @SerializedName("ban_m")
    var bannerMrec: AdInstanceConfigDto?,

    @SerializedName("ban_a")
    var bannerAdaptive: AdInstanceConfigDto?,

    @SerializedName("itt")
    var interstitial: AdInstanceConfigDto?,

    @SerializedName("apo")
    var appOpen: AdInstanceConfigDto?,

    @SerializedName("rew")
    var rewarded: AdInstanceConfigDto?,

    @SerializedName("nat_c")
    var nativeCompact: AdInstanceConfigDto?,

    @SerializedName("nat_s")
    var nativeStandard: AdInstanceConfigDto?,

    @SerializedName("parallelism")
    var parallelism: Int?,

    @SerializedName("cre")
    var cacheReportConfig: CacheReportConfigDto?,

    @SerializedName("config")
    var config: GenericConfigDto?,
) {

    /**
     * Builds the list in a fixed order: banner, app open, MREC, adaptive banner, interstitial,
     * rewarded, native compact, native standard, which differs from the field order. Absent
     * formats are skipped, so with only ban and rew set the list holds two entries, BANNER then
     * REWARDED, and with none set it is empty.
     */
    fun toModel(): AdRepositoryConfig {
        val instances = arrayListOf<AdRequestConfig>()

        banner?.let {
            instances.add(
                it.toModel(AdCacheType.BANNER)
            )
        }
        appOpen?.let {
            instances.add(
                it.toModel(AdCacheType.APP_OPEN)
            )
        }
        bannerMrec?.let {
            instances.add(
                it.toModel(AdCacheType.BANNER_MREC)
            )
        }
        bannerAdaptive?.let {
            instances.add(
                it.toModel(AdCacheType.BANNER_ADAPTIVE)
            )
        }
        interstitial?.let {
            instances.add(
                it.toModel(AdCacheType.INTERSTITIAL)
            )
        }
        rewarded?.let {
            instances.add(
                it.toModel(AdCacheType.REWARDED)
            )
        }
        nativeCompact?.let {
            instances.add(
                it.toModel(AdCacheType.NATIVE_COMPACT)
            )
        }
        nativeStandard?.let {
            instances.add(
                it.toModel(AdCacheType.NATIVE_STANDARD)
            )
        }

        // A missing parallelism stays null here because no default is applied, and a missing cre
        // or config entry becomes a null model.
        return AdRepositoryConfig(
            adTypeConfigs = instances,
            parallelism = parallelism,
            cacheReportConfig = cacheReportConfig?.toModel(),
            config = config?.toModel()
        )
    }

}
