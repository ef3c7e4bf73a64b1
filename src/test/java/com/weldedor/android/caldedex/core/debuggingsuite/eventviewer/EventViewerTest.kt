package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer

import com.drabenex.caldedex.core.api.entities.InstanceError
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.caldedex.core.internal.AdResult
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** On a test device, the event viewer lists each placement's ad events: the game's interstitial's load. */
@RunWith(RobolectricTestRunner::class)
class EventViewerTest {
    @Test
    fun viewerListsAPlacementsEventsAfterALoad() {
        val backend = AdBackend.start()
        backend.setApp(
            "turboteam-android", "caldedex-session-1", setOf("interstitial", "rewarded", "banner"), emptyMap(),
            setOf("use_settings_placements_enabled", "debugging_suite_event_viewer_enabled", "force_test_device"),
        )
        // No network of the waterfall is in the app: the game's interstitial gets no fill.
        backend.setWaterfall(mapOf("AppLovin" to "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"))
        AppHost.start()
        AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == "interstitial: failed to load: Request no fill." } }

        val repository = ServiceLocator.eventViewerRepository.value
        val latest = AdSdkHost.await { runBlocking { repository.getPlacementsLatestEvents().first() }.firstOrNull { it.placementId == "interstitial" } }
        assertEquals(ViewerEvent.Type.UnmatchedRequest, latest.type)
        val details = runBlocking { repository.getPlacementDetails("interstitial").first() }.single()
        val event = details.events.single()
        assertEquals(latest.lifecycleId, event.uuid)
        val instance = event.loadResult!!.instances.single() as AdResult.Failure
        assertEquals("AppLovin", instance.information.name)
        assertEquals(InstanceError.InvalidClassname, instance.error)
    }
}
