/*
 * Starts the game on a forced test device with a waterfall whose one network class is not in the
 * app, so the game's interstitial gets no fill. The test then reads that load from the event
 * viewer's repository and from its screen. An EventStore installed before the start collects the
 * saved events. Nothing is saved until the waterfall config samples unmatched requests; a second
 * load after that is saved along with its waterfall.
 */
package com.weldedor.android.caldedex.core.debuggingsuite.eventviewer

import com.drabenex.caldedex.core.api.entities.InstanceError
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.drabenex.caldedex.core.api.Interstitial
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.caldedex.core.debuggingsuite.eventviewer.presentation.EventViewerActivity
import com.weldedor.android.caldedex.core.internal.AdEvent2
import com.weldedor.android.caldedex.core.internal.AdResult
import com.weldedor.android.caldedex.core.internal.BatchEvent
import com.weldedor.android.caldedex.core.internal.EventDetails
import com.weldedor.android.caldedex.core.internal.EventSource
import com.weldedor.android.caldedex.core.internal.EventStore
import com.weldedor.android.caldedex.core.internal.EventsSampling
import com.weldedor.android.caldedex.core.internal.SdkConfig
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import java.util.Collections
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * A fullscreen load's event: on a test device the event viewer lists it for its placement (the game's interstitial's
 * load), and it is saved as an analytics event when the events section samples it.
 */
@RunWith(RobolectricTestRunner::class)
class EventViewerTest {
    /**
     * Collects the texts of a view and of all its descendants, depth-first in child order; views
     * that are neither TextView nor ViewGroup give none.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun viewerListsAPlacementsEventsAfterALoad() {
        val backend = AdBackend.start()
        // The flags turn on the event viewer and make the device a test device.
        backend.setApp(
            "turboteam-android", "caldedex-session-1", setOf("interstitial", "rewarded", "banner"), emptyMap(),
            setOf("use_settings_placements_enabled", "debugging_suite_event_viewer_enabled", "force_test_device"),
        )
        // No network of the waterfall is in the app: the game's interstitial gets no fill.
        backend.setWaterfall(mapOf("AppLovin" to "com.drabenex.caldedex.mediation.unknown.UnknownMediationNetwork"))
        val saved: MutableList<BatchEvent> = Collections.synchronizedList(mutableListOf())
        // Replaced before AppHost.start, so the SDK saves into the list; flush does nothing.
        ServiceLocator.eventStore = lazyOf(object : EventStore {
            override suspend fun save(event: BatchEvent) { saved += event }
            override suspend fun flush() {}
        })
        AppHost.start()
        // The game's no-fill log marks the end of the first load.
        AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == "interstitial: failed to load: Request no fill." } }

        val repository = ServiceLocator.eventViewerRepository.value
        // first() takes one emission of the flow; the lookup gives null until the interstitial has
        // an entry.
        val latest = AdSdkHost.await { runBlocking { repository.getPlacementsLatestEvents().first() }.firstOrNull { it.placementId == "interstitial" } }
        assertEquals(ViewerEvent.Type.UnmatchedRequest, latest.type)
        // single() here and below also asserts exactly one detail entry and one event for the
        // placement.
        val details = runBlocking { repository.getPlacementDetails("interstitial").first() }.single()
        val event = details.events.single()
        // The latest entry's lifecycleId is the event's uuid, which ties the list to the details.
        assertEquals(latest.lifecycleId, event.uuid)
        // The waterfall's one instance fails with InvalidClassname, as its network's class is not
        // in the app.
        val instance = event.loadResult!!.instances.single() as AdResult.Failure
        assertEquals("AppLovin", instance.information.name)
        assertEquals(InstanceError.InvalidClassname, instance.error)
        // The viewer's screen lists the placement.
        val screen = Robolectric.buildActivity(EventViewerActivity::class.java).setup().get()
        // The screen's content holds the ListView as its first child.
        val list = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
        AdSdkHost.await { list.adapter.count.takeIf { it > 0 } }
        // Each row is built with no view to reuse.
        val rows = (0 until list.adapter.count).map { texts(list.adapter.getView(it, null, list)) }
        // On failure, the message lists every row's texts.
        assertTrue(rows.toString(), rows.any { "interstitial" in it })

        // The events section samples the interstitials' unmatched requests: a load's no fill is saved as an event.
        assertEquals(emptyList<BatchEvent>(), saved.toList())
        // Samples only UnmatchedRequest; the other sampling slots stay null.
        SdkConfig.waterfallConfig = SdkConfig.waterfallConfig.copy(sampling = EventsSampling(null, listOf(AdEvent2.UnmatchedRequest), null, null, null))
        // A second load of the placement, now sampled, is saved as an event.
        Interstitial.create("interstitial").load()
        val unmatched = AdSdkHost.await { saved.firstOrNull() }
        assertEquals("UnmatchedRequest" to EventSource.Ad, unmatched.name to unmatched.source)
        // The details must be Generic; their waterfall names the placement and its single network.
        val waterfall = (unmatched.details as EventDetails.Generic).waterfall
        assertEquals("interstitial", waterfall.placementId)
        assertEquals("AppLovin", waterfall.waterfall!!.single().network)
    }
}
