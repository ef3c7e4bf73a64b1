package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * Global Circuit breaker that provides waterfall
 * Provides waterfall from cache if available
 * If the cache misses and the CDN fallback is enabled, provides the CDN fallback waterfall
 */
internal class WaterfallCircuitBreaker(
    private val cache: SessionRepository,
    private val cdnFallback: CdnWaterfallProvider,
) {

    suspend fun getWaterfall(sessionId: String, waterfallId: String): CdnFallbackEntry? {
        CaldeDexLogger.info(Category("CIRCUIT-BREAKER")) { retrievingFromCacheMessage }
        // A cached session always wins, and the CDN fallback is then never asked.
        cache.loadSession(sessionId)?.let { return it }

        // With the toggle off, a cache miss returns null.
        if (!CaldeDexToggles.isCdnFallbackEnabled) return null

        CaldeDexLogger.info(Category("CIRCUIT-BREAKER")) { cdnFallbackMessage }
        // Looked up by waterfallId, because the cache, keyed by session, missed.
        return cdnFallback.getFallbackWaterfall(waterfallId)
    }

    private companion object {
        const val retrievingFromCacheMessage = "Global CB - Retrieving waterfall from cache"
        const val cdnFallbackMessage = "Global CB - Cache miss, returning CDN fallback waterfall"
    }
}
