package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.FullscreenAd
import com.drabenex.caldedex.core.api.FullscreenShowTest
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.Native
import com.drabenex.caldedex.core.api.entities.InitSettings
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.MediationResult
import com.drabenex.caldedex.core.api.entities.NetworkInitResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import java.util.concurrent.atomic.AtomicReference

/** The ad SDK started by a test, with LevelPlay its partner (with these init params) and its waterfalls' one network, for the ad unit UNIT. */
internal object LevelPlayHost {
    const val UNIT = "levelplay-unit"
    const val CLASS_NAME = "com.drabenex.caldedex.mediation.melvelix.CaldeDexMelveLixMediation"

    fun start(vararg initParams: Pair<String, Any>, beforeStart: () -> Unit = {}) =
        check(startAnswering(*initParams, beforeStart = beforeStart) is NetworkInitResult.Success)

    /** The start (once the game's own was refused and the user set as beforeStart does); how LevelPlay's start ended. */
    fun startAnswering(vararg initParams: Pair<String, Any>, beforeStart: () -> Unit = {}): NetworkInitResult {
        val backend = AdBackend.start()
        AdSdkHost.startRefused()
        beforeStart()
        backend.setApp("turboteam-android", "caldedex-session-2", setOf("level_end", "level_bonus", "banner", "native_feed"), mapOf("LevelPlay" to CLASS_NAME),
            setOf("use_settings_placements_enabled", "reported_ecpm_override", "send_user_custom_properties_to_adapters"))
        backend.setPartnerParams(mapOf("LevelPlay" to mapOf("app_key" to "levelplay-key", *initParams)))
        backend.setWaterfall(mapOf("LevelPlay" to CLASS_NAME))
        backend.setInstanceParams(mapOf("adunit_id" to UNIT, "app_key" to "levelplay-key"))
        val mediation = AtomicReference<MediationResult>()
        CaldeDexSdk.initialize(AppHost.controller.get(), "turboteam-android", InitSettings(), {}, { mediation.set(it) })
        return AdSdkHost.await { mediation.get() }.networks.single().also { check(it.name == "LevelPlay") }
    }

    /** What an ad's listener (fullscreen or native) heard, in order, its loads with their sub-network, and its last failed load. */
    class Heard : FullscreenShowTest.Heard(), Interstitial.Listener, Native.Listener {
        var failure: Pair<LoadError, LoadResult?>? = null
        override fun onLoaded(loadResult: LoadResult) = loadResult.successResultOrNull()!!.let { events += "loaded ${it.ecpm} ${it.subNetworkName}" }
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            failure = loadError to loadResult
            super.onFailedToLoad(loadError, loadResult)
        }

        /** The first event heard after the call, once heard; the events are then cleared. */
        fun after(call: () -> Unit): String {
            call()
            return AdSdkHost.await { events.firstOrNull() }.also { events.clear() }
        }
    }

    /** Shows the loaded ad; what its listener heard once count events came. */
    fun show(ad: FullscreenAd<*>, heard: Heard, count: Int): List<String> {
        ad.show(AppHost.controller.get())
        return AdSdkHost.await { heard.events.takeIf { it.size >= count }?.toList() }.also { heard.events.clear() }
    }
}
