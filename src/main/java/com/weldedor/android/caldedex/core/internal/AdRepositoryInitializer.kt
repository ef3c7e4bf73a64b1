/*
 * Turns an AdRepositoryConfig into registered configs, one per ad cache key, and pushes each
 * config into the repository that DemandCache returns for that key. Without a config it clears the
 * cache types and stops. Phone-format configs are not registered as given. They go under the
 * format of the current banner size, and a copy goes under the opposite phone/tablet format with
 * every placement made lazy. Other configs are registered under their own key.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class AdRepositoryInitializer(
    private val repositoryFactory: DemandCache,
    private val sizeProvider: BannerSizeProvider,
    private val listener: AdRepository,
) {

    suspend fun initialize(configuration: AdRepositoryConfig?) {
        // A null config clears the cache types with an empty list, then returns before any config
        // is registered.
        val config = configuration ?: run {
            CaldeDexLogger.info(BetterAdTags.tag) { noConfigurationsMessage() }
            listener.updateCacheTypes(emptyList())
            return
        }

        // The listed types are the original ones from the config, even though phone configs are
        // later registered under derived keys.
        listener.updateCacheTypes(config.adTypeConfigs.map { it.adType })

        CaldeDexLogger.info(BetterAdTags.tag) { initializingMessage(config) }

        // When the toggle is on, the device is treated as a phone whatever the size provider
        // reports.
        val bannerSize = when (CaldeDexToggles.isAdRepositoryForceBannerSizePhoneEnabled()) {
            true -> Banner.Size.Phone
            false -> sizeProvider.get()
        }

        config.adTypeConfigs.forEach { requestConfig ->
            val adType = requestConfig.adType

            // Only a Phone AdFormatKey gets the split handling below.
            if (adType is AdCacheType.AdFormatKey && adType.format == AdCacheType.AdFormat.Phone) {
                initializeConfiguration(requestConfig, bannerSize)
            } else {
                listener.addConfig(adType, requestConfig)
                repositoryFactory.getOrCreate(adType).fetchSettings(requestConfig)
            }
        }
    }

    private suspend fun initializeConfiguration(
        phoneConfig: AdRequestConfig,
        bannerSize: Banner.Size,
    ) {
        // The phone config is registered under the key for the actual banner size, for example
        // Mrec when the size is Mrec.
        val adType = formatFor(bannerSize).run { AdCacheType.AdFormatKey(this) }
        listener.addConfig(adType, phoneConfig)
        repositoryFactory.getOrCreate(adType).fetchSettings(phoneConfig)

        // The other format is Phone only when the size maps to Tablet. Otherwise it is Tablet, so
        // Mrec maps to Tablet.
        val otherFormat = when (formatFor(bannerSize)) {
            AdCacheType.AdFormat.Tablet -> AdCacheType.AdFormat.Phone
            else -> AdCacheType.AdFormat.Tablet
        }

        // Eager placements move to the end of the lazy list. With eager [a] and lazy [b], the copy
        // has eager [] and lazy [b, a].
        val copy = phoneConfig.copy(
            eagerPlacements = emptyList(),
            lazyPlacements = phoneConfig.lazyPlacements + phoneConfig.eagerPlacements,
        )

        val otherType = AdCacheType.AdFormatKey(otherFormat)
        listener.addConfig(otherType, copy)
        repositoryFactory.getOrCreate(otherType).fetchSettings(copy)
    }

    /**
     * Maps each banner size to its cache format, carrying maxWidth into the Adaptive format.
     */
    private fun formatFor(bannerSize: Banner.Size): AdCacheType.AdFormat {
        return when (bannerSize) {
            Banner.Size.Phone -> AdCacheType.AdFormat.Phone
            Banner.Size.Tablet -> AdCacheType.AdFormat.Tablet
            Banner.Size.Mrec -> AdCacheType.AdFormat.Mrec
            is Banner.Size.Adaptive -> AdCacheType.AdFormat.Adaptive(bannerSize.maxWidth)
        }
    }

    private fun noConfigurationsMessage() = "No Ad Repository Configurations found."

    private fun initializingMessage(configuration: AdRepositoryConfig) = "Initializing Ad Repository with configuration: $configuration"
}
