package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.logging.Category

/**
 * The CDN fallback: the waterfall that the saved CDN fallback configuration holds under an id, while the
 * configuration is within its ttl; none when nothing is saved or it expired.
 */
internal class WaterfallFallbackApi(
    private val cache: CdnFallbackCache,
    private val clock: Clock2,
) : CdnWaterfallProvider {
    override suspend fun getFallbackWaterfall(waterfallId: String): CdnFallbackEntry? = fallbackOrCacheNotFound(waterfallId)

    suspend fun fallbackOrCacheNotFound(waterfallId: String): CdnFallbackEntry? {
        val saved = cache.get()
        if (saved == null || clock.now() - saved.savedAt >= saved.ttl.inWholeMilliseconds) {
            CaldeDexLogger.debug(Category.cdnFallbackCache) { "No valid CDN fallback configuration" }
            return null
        }
        return saved.configuration[waterfallId]
    }
}
