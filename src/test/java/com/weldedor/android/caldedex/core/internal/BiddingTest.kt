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

/**
 * The bids go with the waterfall request: a partner that bids on the device, whose instance then loads its bid, and
 * one whose bids are made on the server, with the params its network gives.
 */
@RunWith(RobolectricTestRunner::class)
class BiddingTest {
    private val backend = AdBackend.start()

    @Test
    fun bidIsCollectedSentAndLoaded() {
        // Each kind also has a partner whose network isn't in the app.
        val missing = "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"
        backend.setBidders(linkedMapOf("Bidder" to FillingNetwork.CLASS_NAME, "Missing" to missing))
        backend.setServerBidders(linkedMapOf("ServerBidder" to FillingNetwork.CLASS_NAME, "MissingServer" to missing))
        backend.setWaterfall(mapOf("AppLovin" to "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"))
        AppHost.start()
        AdSdkHost.await { AppHost.controller.get().takeIf { ServiceLocator.isSdkInitialized() } }

        val result = loadInterstitial("interstitial") as LoadResult
        // The request carries the slot's bid: its price and the params to send, the local ones by their id only.
        val request = backend.received().filter { it.path.endsWith("/caldedex/waterfall") }.map { JSONObject(it.body) }
            .single { it.optString("lifecycle_id") == result.lifecycleId }
        val prebids = request.getJSONArray("prebids")
        val bid = prebids.getJSONObject(0)
        assertEquals(listOf("bidder-interstitial", "Bidder", 42.0), listOf(bid.getString("instance_id"), bid.getString("type"), bid.getDouble("ecpm")))
        val params = bid.getJSONObject("params")
        assertEquals("bid-bidder-interstitial", params.getString("token"))
        // The bid's instance, above the waterfall's, loads with the local params its bid kept.
        val loaded = result.instances.first() as InstanceResult.Success
        assertEquals(listOf("bidder-interstitial", "ad-bidder-interstitial"), listOf(loaded.information.id, loaded.creativeId))
        assertTrue(params.getString("local_params_id").isNotEmpty())
        // The server bidder's params, without a price.
        val serverBid = prebids.getJSONObject(2)
        assertEquals(listOf("ServerBidder", "filling-token"), listOf(serverBid.getString("type"), serverBid.getJSONObject("params").getString("buyer_uid")))
        assertTrue(!serverBid.has("ecpm"))
        // A partner whose network isn't in the app is sent with its error and no price, and gets no instance.
        for (failed in listOf(prebids.getJSONObject(1), prebids.getJSONObject(3))) {
            assertEquals("Invalid classname." to false, failed.getString("error") to failed.has("ecpm"))
        }
        assertEquals(listOf("Missing", "MissingServer"), listOf(prebids.getJSONObject(1), prebids.getJSONObject(3)).map { it.getString("type") })
        assertEquals(2, result.instances.size)
    }
}
