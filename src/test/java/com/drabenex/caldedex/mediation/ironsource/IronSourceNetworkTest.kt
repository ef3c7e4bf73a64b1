package com.drabenex.caldedex.mediation.ironsource

import com.drabenex.caldedex.core.api.FullscreenAd
import com.drabenex.caldedex.core.api.FullscreenShowTest
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.Rewarded
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.evratec.TurboTeam.AppHost
import com.unity3d.ironsourceads.IronSourceAds
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The ironSource network, made by class name from the ad backend's init answer and waterfall, over the ironSource SDK's
 * stand-in: its start reported in the mediation result, and the demand-only instances' loads and shows (one start a
 * process, as the SDK starts once).
 */
@RunWith(RobolectricTestRunner::class)
class IronSourceNetworkTest {
    private fun loadAndShow(ad: FullscreenAd<*>, heard: FullscreenShowTest.Heard, count: Int): List<String> {
        ad.load()
        AdSdkHost.await { heard.events.firstOrNull() }
        ad.show(AppHost.controller.get())
        return AdSdkHost.await { heard.events.takeIf { it.size >= count }?.toList() }.also { heard.events.clear() }
    }

    @Test
    fun startsAndItsDemandOnlyInstancesLoadAndShow() {
        // The network starts from the init answer's partner, with its app key.
        assertTrue(startWithIronSource(setOf("level_end", "level_bonus"), mapOf("instance_id" to "is-1")).contains("NetworkInitResultDto(isSuccess=true, name=IronSource, error=null)"))
        val heard = FullscreenShowTest.Heard()

        val interstitial = Interstitial.create("level_end").apply { setListener(heard) }
        assertEquals(listOf("loaded 10.0", "showed", "impression level_end 10.0", "dismissed"), loadAndShow(interstitial, heard, 4))
        val rewarded = Rewarded.create("level_bonus").apply { setListener(heard) }
        assertEquals(
            listOf("loaded 10.0", "showed", "impression level_bonus 10.0", "earned reward", "dismissed"),
            loadAndShow(rewarded, heard, 5),
        )

        // The SDK has no ad for the instance: no fill, with the SDK's code.
        IronSourceAds.noFill.add("is-1")
        val failures = Collections.synchronizedList(mutableListOf<Pair<LoadError, LoadResult?>>())
        interstitial.setListener(object : Interstitial.Listener by heard {
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failures += loadError to loadResult }
        })
        interstitial.load()
        val (error, result) = AdSdkHost.await { failures.firstOrNull() }
        assertEquals(LoadError.NoFill, error)
        val instance = result!!.instances.single() as InstanceResult.Failure
        assertEquals(InstanceError.LoadFailed(IronSourceAds.ERROR_NO_FILL, null, "no fill"), instance.error)
    }

}

internal const val CLASS_NAME = "com.drabenex.caldedex.mediation.ironsource.CaldeDexIronSourceMediationNetwork"

/**
 * The app's start with ironSource as its partner and as its waterfall's instance (with these placements and instance
 * params), with its app key; the mediation result the game logged.
 */
internal fun startWithIronSource(placements: Set<String>, instanceParams: Map<String, String>): String {
    val backend = AdBackend.start()
    backend.setApp("turboteam-android", "caldedex-session-1", placements, mapOf("IronSource" to CLASS_NAME),
        setOf("use_settings_placements_enabled", "consent_information_enabled"))
    backend.setPartnerParams(mapOf("IronSource" to mapOf("app_key" to "is-app"), "IronSourceBidding" to mapOf("app_key" to "is-app")))
    backend.setWaterfall(mapOf("IronSource" to CLASS_NAME))
    backend.setInstanceParams(instanceParams + ("app_key" to "is-app"))
    AppHost.start()
    return AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg.startsWith("ad networks: ") } }.msg
}
