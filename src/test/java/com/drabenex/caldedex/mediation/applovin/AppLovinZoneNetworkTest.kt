package com.drabenex.caldedex.mediation.applovin

import android.preference.PreferenceManager
import com.applovin.sdk.AppLovinAdService
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.Rewarded
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The app's start with the legacy AppLovin zone network as a partner and as the waterfall's instance, on a zone. */
internal object AppLovinZones {
    private const val NETWORK = "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"

    /** What a classic ad's listener heard, in order. */
    class Heard : Rewarded.Listener, Interstitial.Listener {
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onLoaded(loadResult: LoadResult) { events += "loaded" }
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            events += "failed to load: $loadError ${(loadResult?.instances?.single() as? InstanceResult.Failure)?.error}"
        }
        override fun onFailedToShow(showError: ShowError) { events += "failed to show: $showError" }
        override fun onShowed() { events += "showed" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onImpression(impressionData: ImpressionData) { events += "impression" }
        override fun onEarnedReward() { events += "earned reward" }

        fun next(count: Int = 1): List<String> =
            TestCreatives.await { events.takeIf { it.size >= count }?.toList() }.also { events.clear() }
    }

    /** Starts the app; the partner AppLovinNoKey's params give no SDK key. */
    fun start(zone: String) {
        val backend = AdBackend.start()
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("zone_ad", "zone_video"),
            mapOf("AppLovin" to NETWORK, "AppLovinNoKey" to NETWORK), setOf("use_settings_placements_enabled"))
        backend.setPartnerParams(mapOf("AppLovin" to mapOf("app_key" to "applovin-key")))
        backend.setWaterfall(mapOf("AppLovin" to NETWORK))
        backend.setInstanceParams(mapOf("app_key" to "applovin-key", "zone_id" to zone, "ac_vendor_id" to "1"))
        AppHost.start()
    }
}

/**
 * The legacy AppLovin zone network started from the init answer's partners, and the interstitial
 * of its zone loaded and shown through the AppLovin SDK's stand-in, one adapter a zone at a time.
 */
@RunWith(RobolectricTestRunner::class)
class AppLovinZoneNetworkTest {
    @Test
    fun startsThenServesTheZonesInterstitialOneAdapterAtATime() {
        // The user's Additional Consent, as a CMP stores it: vendors 1 and 35 consented.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("IABTCF_AddtlConsent", "2~1.35~dv.").commit()
        AppLovinZones.start("zone-inter")
        val networks = TestCreatives.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg.startsWith("ad networks: ") } }.msg
        assertTrue(networks, networks.contains("isSuccess=true, name=AppLovin,"))
        // A partner whose params give no SDK key fails to start.
        assertTrue(networks, networks.contains("isSuccess=false, name=AppLovinNoKey,"))
        assertTrue(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).isInitialized)

        val heard = AppLovinZones.Heard()
        val first = Interstitial.create("zone_ad").apply { setListener(heard) }
        first.load()
        assertEquals(listOf("loaded"), heard.next())
        // The loaded ad holds the zone: another adapter for it fails at once.
        val second = Interstitial.create("zone_ad").apply { setListener(heard) }
        second.load()
        assertEquals(listOf("failed to load: ${LoadError.NoFill} ${InstanceError.LoadFailed(errorName = "ALREADY_LOADED")}"), heard.next())
        first.show(AppHost.controller.get())
        // The legacy adapters report no network impression.
        assertEquals(listOf("showed", "dismissed"), heard.next(2))
        // The show released the zone; a zone with no fill fails the load with the SDK's code.
        AppLovinAdService.noFill["zone-inter"] = 204
        second.load()
        assertEquals(listOf("failed to load: ${LoadError.NoFill} ${InstanceError.LoadFailed(adapterCode = 204)}"), heard.next())
        // The consent of the instance's Additional Consent vendor (`ac_vendor_id`) went to AppLovin.
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent(RuntimeEnvironment.getApplication()))
    }
}
