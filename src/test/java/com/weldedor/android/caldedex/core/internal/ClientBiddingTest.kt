package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.FillingNetwork
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.loadInterstitial
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A partner that bids on the device: its bid for the format's slot goes with the waterfall request, and its instance loads the bid. */
@RunWith(RobolectricTestRunner::class)
class ClientBiddingTest {
    private val backend = AdBackend.start()

    @Test
    fun bidIsCollectedSentAndLoaded() {
        backend.setBidders(mapOf("Bidder" to FillingNetwork.CLASS_NAME))
        backend.setWaterfall(mapOf("AppLovin" to "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"))
        AppHost.start()
        AdSdkHost.await { AppHost.controller.get().takeIf { ServiceLocator.isSdkInitialized() } }

        val result = loadInterstitial("interstitial") as LoadResult
        // The request carries the slot's bid: its price and the params to send, the local ones by their id only.
        val request = backend.received().map { JSONObject(it.body) }.single { it.optString("lifecycle_id") == result.lifecycleId }
        val bid = request.getJSONArray("prebids").getJSONObject(0)
        assertEquals(listOf("bidder-interstitial", "Bidder", 42.0), listOf(bid.getString("instance_id"), bid.getString("type"), bid.getDouble("ecpm")))
        val params = bid.getJSONObject("params")
        assertEquals("bid-bidder-interstitial", params.getString("token"))
        // The bid's instance, above the waterfall's, loads with the local params its bid kept.
        val loaded = result.instances.first() as InstanceResult.Success
        assertEquals(listOf("bidder-interstitial", "ad-bidder-interstitial"), listOf(loaded.information.id, loaded.creativeId))
        assertTrue(params.getString("local_params_id").isNotEmpty())
    }
}
