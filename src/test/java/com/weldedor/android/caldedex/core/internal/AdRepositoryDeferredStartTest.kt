package com.weldedor.android.caldedex.core.internal

import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The ad repository's deferred start, with the init callback waiting for the adapters: the interstitial cache is filled
 * once the networks are initialized. The SDK starts once a process, so these toggles need a class of their own.
 */
@RunWith(RobolectricTestRunner::class)
class AdRepositoryDeferredStartTest {
    private val backend = AdBackend.start()

    @Test
    fun theCacheFillsAfterTheNetworksInitializedBeforeTheCallback() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial", "rewarded", "banner"), emptyMap(),
            setOf("use_settings_placements_enabled", "init_callback_waits_for_adapters", "ad_repository_deferred_start_enabled"))
        backend.setWaterfall(mapOf("Filling" to AdRepositoryTest.FillingNetwork::class.java.name))
        backend.setAdRepository(JSONObject().put("itt", JSONObject("""{"min": 1, "max": 2, "qa": 2, "greedy": false,
            "retry": {"initial_delay_millis": 1000, "limit": 2, "base": 2},
            "placements": {"interstitial": {"single_load": false, "fill_on_close": true}}}""")))
        AppHost.start()
        // The game's interstitial is served from the cache and shown.
        AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == "interstitial: showed" } }
        assertEquals(listOf("creative-1"), AdRepositoryTest.shown)
    }
}
