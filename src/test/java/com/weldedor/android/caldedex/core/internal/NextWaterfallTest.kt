package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.FillingNetwork
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.loadInterstitial
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A waterfall with no fill asks caldedex/waterfall/next for the phase its answer names, and loads that answer's instances. */
@RunWith(RobolectricTestRunner::class)
class NextWaterfallTest {
    private val backend = AdBackend.start()

    @Test
    fun nextWaterfallAfterNoFillLoadsItsInstance() {
        // The first waterfall's only network isn't in the app; the next phase offers it again and a network that fills.
        backend.setWaterfall(mapOf("AppLovin" to "com.drabenex.caldedex.mediation.unknown.UnknownMediationNetwork"))
        backend.setNextWaterfall(linkedMapOf("AppLovin" to "com.drabenex.caldedex.mediation.unknown.UnknownMediationNetwork",
            "Filling" to FillingNetwork.CLASS_NAME))
        AppHost.start()
        AdSdkHost.await { AppHost.controller.get().takeIf { ServiceLocator.isSdkInitialized() } }
        val result = loadInterstitial("interstitial") as LoadResult
        assertEquals(listOf("AppLovin", "Filling"), result.instances.map { it.information.name })
        assertEquals(InstanceError.InvalidClassname, (result.instances[0] as InstanceResult.Failure).error)
        assertEquals(10f, (result.instances[1] as InstanceResult.Success).ecpm)
        // The next request carries the first waterfall's result and the phase its answer named.
        val next = backend.received().filter { it.path.endsWith("/caldedex/waterfall/next") }.map { JSONObject(it.body) }
            .single { it.optString("lifecycle_id") == result.lifecycleId }
        assertEquals("next", next.getJSONObject("next_phase").getString("name"))
        assertEquals("interstitial", next.getString("placement_id"))
        val tried = next.getJSONArray("waterfall_result").getJSONObject(0)
        assertEquals("applovin" to "Invalid classname.", tried.getString("instance_id") to tried.getString("error"))
    }
}
