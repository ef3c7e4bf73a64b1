package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The classic interstitial's loads, the game's through the Unity bridge: a placement the settings don't allow, a disabled app, a waterfall with no fill. */
@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    /** What the game's listener heard, in order. */
    private class Heard : Interstitial.Listener {
        val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())
        override fun onLoaded(loadResult: LoadResult) { events += loadResult }
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += loadError to loadResult }
        override fun onFailedToShow(showError: ShowError) { events += showError }
        override fun onShowed() { events += "showed" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onImpression(impressionData: ImpressionData) { events += impressionData }
    }

    private val backend = AdBackend.start()

    private fun loadFailure(interstitial: Interstitial, heard: Heard): Pair<LoadError, LoadResult?> {
        interstitial.load()
        @Suppress("UNCHECKED_CAST")
        return AdSdkHost.await { heard.events.lastOrNull() as? Pair<LoadError, LoadResult?> }.also { heard.events.clear() }
    }

    @Test
    fun loadsThatFailAsTheCodeMapsThem() {
        backend.setWaterfall(mapOf("AppLovin" to "com.drabenex.caldedex.mediation.unknown.UnknownMediationNetwork"))
        AppHost.start()
        // The game's own interstitial, through the Unity bridge, with its listener: no network fills it.
        AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == "interstitial: failed to load: Request no fill." } }
        val heard = Heard()

        // A placement that the settings don't list: no request goes out.
        val unknown = Interstitial.create("level_end").apply { setListener(heard) }
        assertEquals(LoadError.PlacementDisabled to null, loadFailure(unknown, heard))
        assertTrue(backend.received().none { it.headers["x3m-placement-id"] == "level_end" })

        // A waterfall whose only network isn't in the app: no fill, with the instance's failure.
        val interstitial = Interstitial.create("interstitial").apply { setListener(heard) }
        val (error, result) = loadFailure(interstitial, heard)
        assertEquals(LoadError.NoFill, error)
        val instance = result!!.instances.single() as InstanceResult.Failure
        assertEquals("AppLovin", instance.information.name)
        assertEquals(InstanceError.InvalidClassname, instance.error)
        val request = backend.received().last { it.path.endsWith("/caldedex/waterfall") }
        assertEquals("interstitial", request.headers["x3m-placement-id"])
        assertTrue(request.body.contains("\"app_key\":\"turboteam-android\""))
        // Nothing loaded: a show fails.
        interstitial.show(AppHost.controller.get())
        assertEquals(ShowError.NotRequested, AdSdkHost.await { heard.events.firstOrNull() })
        heard.events.clear()

        // The server's toggles disable the app: a load fails at once.
        CaldeDexToggles.setInternalToggles(setOf("app_disabled"))
        assertEquals(LoadError.AppDisabled to null, loadFailure(interstitial, heard))
    }

}
