package com.drabenex.caldedex.mediation.ironsource

import com.drabenex.caldedex.core.api.FullscreenShowTest
import com.drabenex.caldedex.core.api.Rewarded
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ironSource as a server bidder: its bid token goes with the waterfall request, and an instance that carries the bid's
 * payload loads and shows through the bidding API of the ironSource SDK's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class IronSourceBiddingTest {
    @Test
    fun tokenSentAndPayloadInstanceLoadsAndShows() {
        val backend = AdBackend.start()
        backend.setServerBidders(mapOf("IronSourceBidding" to CLASS_NAME))
        startWithIronSource(setOf("level_bonus"), mapOf("instance_id" to "is-bid", "payload" to "adm-1"))

        val heard = FullscreenShowTest.Heard()
        var loaded: LoadResult? = null
        val rewarded = Rewarded.create("level_bonus").apply {
            setListener(object : Rewarded.Listener by heard {
                override fun onLoaded(loadResult: LoadResult) { loaded = loadResult; heard.onLoaded(loadResult) }
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { throw AssertionError("$loadError $loadResult") }
            })
        }
        rewarded.load()
        AdSdkHost.await { loaded }
        // The bid token of the started SDK went with the waterfall request.
        val prebid = JSONObject(backend.received().last { it.path.endsWith("/caldedex/waterfall") }.body).getJSONArray("prebids").getJSONObject(0)
        assertEquals("IronSourceBidding", prebid.getString("type"))
        assertTrue(prebid.toString(), prebid.getJSONObject("params").getString("buyer_uid").startsWith("is-app:"))
        // The bidding ad's own id is the creative's.
        assertTrue((loaded!!.instances.single() as InstanceResult.Success).creativeId!!.isNotEmpty())

        rewarded.show(AppHost.controller.get())
        assertEquals(
            listOf("loaded 10.0", "showed", "impression level_bonus 10.0", "earned reward", "dismissed"),
            AdSdkHost.await { heard.events.takeIf { it.size >= 5 }?.toList() },
        )
    }
}
