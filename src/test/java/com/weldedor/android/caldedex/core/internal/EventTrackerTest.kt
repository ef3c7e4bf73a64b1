/*
 * App events, whether sent through the public CaldeDexAds tracker or the Unity bridge's
 * EventTrackerProxy, end up as saved BatchEvents. The event store in ServiceLocator is replaced by
 * a fake that records into a synchronized list, and events are saved asynchronously, so each check
 * first waits for the list to reach a given size. A custom event becomes Properties, and an ad
 * opportunity becomes a Status named "ad_opportunity" whose status is the ad type.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.AdOpportunityEventDto
import com.drabenex.android.caldedex.unityproxy.dto.AppEventDto
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.AdOpportunityEvent
import com.drabenex.caldedex.core.api.entities.AppEvent
import com.drabenex.caldedex.core.api.entities.UserProperties
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.unityproxy.events.EventTrackerProxy
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's events through the public tracker and the game's Unity bridge, saved as analytics events. */
@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    /** The events the tracker saves, as the store gets them. */
    private val saved: MutableList<BatchEvent> = Collections.synchronizedList(mutableListOf())

    @Test
    fun appEventsAndAdOpportunitiesAreSavedAsEvents() {
        // Swapped in before AppHost.start, so the SDK's tracker saves into this list rather than a
        // real store.
        ServiceLocator.eventStore = lazyOf(object : EventStore {
            override suspend fun save(event: BatchEvent) { saved += event }
            override suspend fun flush() {}
        })
        AppHost.start()
        AdSdkHost.await { CaldeDexSdk.isInitialized().takeIf { it } }
        // Set before any event is tracked, so each event's origin carries this user id.
        CaldeDexSdk.setUserProperties(UserProperties(userId = "player-7"))

        CaldeDexAds.eventTracker.track(AppEvent.custom("level_up"))
        // Waits for the first save before the bridge events are sent, so saved.first() below is
        // the level_up event.
        AdSdkHost.await { saved.firstOrNull() }
        EventTrackerProxy.trackAppEvent(AppEventDto("boss_beaten", null))
        EventTrackerProxy.trackAdOpportunity(AdOpportunityEventDto("Rewarded", "shop"))
        AdSdkHost.await { saved.takeIf { it.size == 3 } }

        val custom = saved.first()
        assertEquals(EventSource.App, custom.source)
        assertEquals(EventDetails.Properties("level_up", null, true), custom.details)
        assertEquals("player-7", custom.origin.userId)
        assertTrue(saved.any { it.details == EventDetails.Properties("boss_beaten", null, true) })
        // single() also requires that exactly one ad opportunity was saved at this point.
        val opportunity = saved.single { it.name == "ad_opportunity" }
        // The bridge's "Rewarded" string arrives as AdType.REWARDED.
        val status = opportunity.details as EventDetails.Status
        assertEquals(AdType.REWARDED, status.status)
        assertEquals("shop", status.message)
        // No rewarded ad was loaded, and no capping rule caps the shop.
        assertFalse(status.isPrimary)
        assertEquals(emptySet<String>(), status.secondaryNames)
        // An ad type the tracker doesn't take is never saved.
        EventTrackerProxy.trackAdOpportunity(AdOpportunityEventDto("banner", null))
        CaldeDexAds.eventTracker.track(AdOpportunityEvent.interstitial())
        // The list grows from 3 to exactly 4, so only the interstitial was added and the "banner"
        // opportunity was dropped.
        AdSdkHost.await { saved.takeIf { it.size == 4 } }
        assertEquals(AdType.INTERSTITIAL, (saved.last().details as EventDetails.Status).status)
    }
}
