/*
 * Parses an init answer's ad repository section with Gson and maps it to its model. It checks that
 * the interstitial format, which is sent, keeps its values, and that the rewarded format, which is
 * not sent, gets a built-in config.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

/** The init answer's "ar" section: a sent format keeps its settings, a missing one gets the built-in config. */
class AdRepositoryConfigTest {
    @Test
    fun sentFormatIsMappedAndMissingFormatFallsBack() {
        val json = """{"itt": {"min": 1, "max": 3, "qa": 5, "greedy": true,
            "retry": {"initial_delay_millis": 500, "limit": 4, "base": 2},
            "placements": {"p1": {"single_load": true, "fill_on_close": false}}}}"""
        val config = Gson().fromJson(json, AdRepositoryConfigDTO::class.java).toModel()

        val interstitial = config.findAdTypeConfig(AdCacheType.INTERSTITIAL)
        assertEquals(CacheRange(1, 3), interstitial.cacheRange)
        assertEquals(RetryPolicy(500, 4, 2), interstitial.retryPolicy)
        // The only placement sent, p1, is expected among the eager placements, and none among the
        // lazy ones.
        assertEquals(listOf("p1"), interstitial.eagerPlacements.map { it.id })
        assertEquals(emptyList<Placement2>(), interstitial.lazyPlacements)

        val rewarded = config.findAdTypeConfig(AdCacheType.REWARDED)
        // These are the built-in rewarded values the test expects: a cache range of 2 to 4, a
        // retry limit of 2 and greedy off.
        assertEquals(CacheRange(2, 4), rewarded.cacheRange)
        assertEquals(2, rewarded.retryPolicy.limit)
        assertEquals(false, rewarded.greedy)
    }
}
