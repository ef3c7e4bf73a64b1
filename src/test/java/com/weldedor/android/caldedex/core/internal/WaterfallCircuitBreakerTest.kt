package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.FillingNetwork
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.loadInterstitial
import com.google.gson.Gson
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Waterfall requests while the backend fails: the circuit opens after the failures its rule counts, and a request it
 * refuses gets the placement's last waterfall, or, for a placement with none, the CDN fallback's while it is valid.
 */
@RunWith(RobolectricTestRunner::class)
class WaterfallCircuitBreakerTest {
    private val backend = AdBackend.start()
    private fun load(placementId: String) = loadInterstitial(placementId)

    private fun waterfallRequests() = backend.received().count { it.path.endsWith("/caldedex/waterfall") }

    @Test
    fun openCircuitServesTheCachedOrCdnWaterfall() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial", "rewarded", "level_end", "menu"),
            emptyMap(), setOf("use_settings_placements_enabled"))
        backend.setWaterfall(mapOf("Filling" to FillingNetwork.CLASS_NAME))
        AppHost.start()
        AdSdkHost.await { AppHost.controller.get().takeIf { ServiceLocator.isSdkInitialized() } }
        CaldeDexToggles.setInternalToggles(setOf("global_circuit_breaker_enabled", "use_settings_placements_enabled"))
        // A waterfall answered is kept as the placement's last.
        val answered = load("level_end") as LoadResult

        backend.failNext(2)
        // The first failure is the request's own.
        assertTrue(load("level_end") is LoadError.RequestFailed)
        // The second opens the circuit: the placement's last waterfall loads instead.
        assertEquals(answered.waterfallId, (load("level_end") as LoadResult).waterfallId)
        // While open, requests don't leave the app; a placement with no waterfall kept fails, the CDN fallback off.
        val sent = waterfallRequests()
        assertTrue(load("menu") is LoadError.RequestFailed)

        // The CDN fallback, on, serves its waterfall for the placement while its configuration is within its ttl.
        CaldeDexToggles.setInternalToggles(setOf("global_circuit_breaker_enabled", "use_settings_placements_enabled", "cdn_fallback_enabled"))
        val cdn = Gson().fromJson("""{"waterfall_id":"cdn-menu","instances":[{"id":"filling","name":"Filling","classname":"${FillingNetwork.CLASS_NAME}",
            "params":{},"ecpm":5,"timeout":10000,"confidence":1,"priority":0}]}""", CdnFallbackEntry::class.java)
        val now = System.currentTimeMillis()
        runBlocking { ServiceLocator.cdnFallbackCache.value.save(CdnFallbackConfiguration(mapOf("menu" to cdn), now, 1.hours)) }
        assertEquals("cdn-menu", (load("menu") as LoadResult).waterfallId)
        // An expired configuration serves nothing.
        runBlocking { ServiceLocator.cdnFallbackCache.value.save(CdnFallbackConfiguration(mapOf("menu" to cdn), now - 2.hours.inWholeMilliseconds, 1.hours)) }
        assertTrue(load("menu") is LoadError.RequestFailed)
        assertEquals(sent, waterfallRequests())
    }
}
