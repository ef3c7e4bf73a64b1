/*
 * Stores one waterfall entry per placement key, only for placements that currently have a ttl.
 * putResponse stamps each entry with the clock time. getResponse returns the entry while its age
 * stays below the ttl and removes it once expired. A placement needs setTtl before putResponse, or
 * nothing is kept. A null ttl or clear() drops both entries and ttls.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

import java.util.concurrent.ConcurrentHashMap

/**
 * Thread-safe repository for cached waterfall responses, kept per placement while a ttl is set for it
 */
internal class WaterfallCache : WaterfallCacheRepository, WaterfallCacheSettings {

    /**
     * Pairs a stored entry with the clock time it was saved, which getResponse uses to compute its
     * age.
     */
    data class WaterfallResponseDTOCacheable(
        val waterfall: CdnFallbackEntry,
        val timestamp: Long
    )

    /**
     * Holds the ttl per placement in the same units as clock.now(). A placement missing here is
     * never cached.
     */
    private val ttls = ConcurrentHashMap<PlacementCacheKey, Long>()
    private val clock: TimeProvider = DefaultTimeProvider()

    private val responses = ConcurrentHashMap<PlacementCacheKey, WaterfallResponseDTOCacheable>()

    override fun getResponse(placement: PlacementCacheKey): CdnFallbackEntry? {

        val cacheTimeToLive = ttls[placement]
        return if (cacheTimeToLive != null) {
            val cacheEntry = responses[placement]
            if (cacheEntry == null) {
                CaldeDexLogger.debug(Category.waterfallCache) { entryMissMessage(placement) }
                null
            } else {
                val timestamp = clock.now()
                val cacheAge = timestamp - cacheEntry.timestamp

                // An age equal to the ttl already counts as expired. For example, an entry saved
                // at 1000 with ttl 500 expires at 1500.
                if (cacheAge >= cacheTimeToLive) {
                    CaldeDexLogger.debug(Category.waterfallCache) { cacheExpiredMessage(placement, cacheAge, cacheTimeToLive) }
                    // The two-argument remove deletes only this exact entry, so a newer response
                    // stored concurrently is kept.
                    responses.remove(placement, cacheEntry)
                    null
                } else {
                    CaldeDexLogger.debug(Category.waterfallCache) { returningCachedMessage(placement) }
                    cacheEntry.waterfall
                }
            }
        } else {
            CaldeDexLogger.debug(Category.waterfallCache) { cacheMissMessage(placement) }
            null
        }
    }

    override fun putResponse(placement: PlacementCacheKey, response: CdnFallbackEntry) {
        // A response for a placement without a ttl is dropped without storing.
        if (ttls[placement] != null) {
            CaldeDexLogger.debug(Category.waterfallCache) { savingResponseMessage(placement) }
            responses[placement] = WaterfallResponseDTOCacheable(
                waterfall = response,
                timestamp = clock.now()
            )
        }
    }

    override fun setTtl(placement: PlacementCacheKey, ttl: Long?) {
        if (ttl != null) {
            CaldeDexLogger.debug(Category.waterfallCache) { ttlSetMessage(ttl, placement) }
            // Replacing a ttl keeps any stored entry and its original timestamp, so the new ttl is
            // measured against the entry's existing age.
            ttls[placement] = ttl
        } else {
            // This only acts when a ttl exists. It then drops the stored response and the ttl, so
            // later puts for the placement are ignored.
            if(ttls.containsKey(placement)) {
                CaldeDexLogger.debug(Category.waterfallCache) { removingCacheMessage(placement) }
                responses.remove(placement)
                ttls.remove(placement)
            }
        }
    }

    override fun clear() {
        CaldeDexLogger.debug(Category.waterfallCache) { clearMessage() }
        responses.clear()
        ttls.clear()
    }

    private fun cacheMissMessage(placement: PlacementCacheKey) = "Cache empty for placement $placement"

    private fun entryMissMessage(placement: PlacementCacheKey) = "Cache empty for placement $placement"

    private fun returningCachedMessage(placement: PlacementCacheKey) =
        "Returning cached response for placement $placement"

    private fun removingCacheMessage(placement: PlacementCacheKey) =
        "Removing cache for placement $placement because ttl is null"

    private fun savingResponseMessage(placement: PlacementCacheKey) =
        "Saving response for placement $placement"

    private fun ttlSetMessage(ttl: Long?, placement: PlacementCacheKey) =
        "Saving ttl $ttl for placement $placement"

    private fun cacheExpiredMessage(
        placement: PlacementCacheKey,
        cacheAge: Long,
        cacheTimeToLive: Long
    ) = "Cache expired for placement $placement $cacheAge >= $cacheTimeToLive"

    private fun clearMessage() = "Clearing cache repository"
}
