package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.AppEvent
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user context that the ad backend's answers hand out is kept and goes with the next requests. */
@RunWith(RobolectricTestRunner::class)
class UserContextTest {
    private val backend = AdBackend.start()

    /** The user context's items that each request to this path carried. */
    private fun sent(path: String): List<JSONArray> = backend.received().filter { it.path.endsWith(path) }
        .mapNotNull { JSONObject(it.body).optJSONObject("context")?.getJSONArray("values") }

    @Test
    fun theInitAnswersContextGoesBackUntilTheEventsAnswerReplacesIt() {
        backend.setEventsBatch(emptyList(), 1, 60000)
        AppHost.start()
        // The game's interstitial, loaded from the start, asks for its waterfall with the init answer's context.
        val handedOut = AdSdkHost.await { sent("/caldedex/waterfall").firstOrNull()?.optJSONObject(0) }
        assertEquals(1, handedOut.getInt("version"))

        // An app event goes at once (a batch of one), with it; the events answer hands out the next version, which is kept.
        CaldeDexAds.eventTracker.track(AppEvent.custom("level_up"))
        assertEquals(handedOut.toString(), AdSdkHost.await { sent("/caldedex/events").firstOrNull() }.getJSONObject(0).toString())
        val kept = AdSdkHost.await { ServiceLocator.userContextRepository.value.userContext()?.values?.singleOrNull()?.takeIf { it.version == 2 } }
        assertEquals(handedOut.getString("data"), kept.data)
        // The next batch carries the newer one.
        CaldeDexAds.eventTracker.track(AppEvent.custom("level_up"))
        assertEquals(2, AdSdkHost.await { sent("/caldedex/events").getOrNull(1) }.getJSONObject(0).getInt("version"))
    }
}
