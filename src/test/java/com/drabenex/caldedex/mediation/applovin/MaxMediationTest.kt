package com.drabenex.caldedex.mediation.applovin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import applovin.adapter.CreativeTypeHolder
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.mediation.MaxAdServer
import com.applovin.sdk.AppLovinSdk
import com.drabenex.caldedex.core.api.AppOpen
import com.drabenex.caldedex.core.api.FullscreenAd
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.Native
import com.drabenex.caldedex.core.api.Rewarded
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import java.lang.reflect.Proxy
import java.util.Collections
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.drabenex.caldedex.mediation.applovin.internal.q
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** What the listener heard, in order: each call by its name, a load by its eCPM and creative, an impression by its eCPM. */
internal class Heard {
    val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Rewarded.Listener::class.java, Interstitial.Listener::class.java, AppOpen.Listener::class.java, Native.Listener::class.java)) { _, method, args ->
        if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(events, *args.orEmpty())
        events += when (val arg = args?.firstOrNull()) {
            is LoadResult -> "loaded ${arg.successResultOrNull()?.ecpm} ${arg.successResultOrNull()?.creativeId}"
            is ImpressionData -> "impression ${arg.ecpm} ${arg.subNetworkName}"
            else -> listOfNotNull(method.name, arg).joinToString(" ")
        }
        null
    }
}

private const val MAX_NETWORK = "com.drabenex.caldedex.mediation.applovin.CaldeDexMaxMediationNetwork"

/** The app starts with MAX as its one network (started at once or only to bid), its SDK key and these params. */
private fun start(partners: Map<String, String>, bidders: Map<String, String>, params: Map<String, String> = emptyMap()) {
    val backend = AdBackend.start()
    backend.setApp("turboteam-android", "caldedex-session-1", setOf("max_inter", "max_rewarded"), partners, setOf("use_settings_placements_enabled"))
    backend.setBidders(bidders)
    backend.setWaterfall(emptyMap())
    backend.setPartnerParams(mapOf("MAX" to mapOf("app_key" to "max-sdk-key") + params))
    AppHost.start()
    AdSdkHost.await { AppHost.controller.get().takeIf { ServiceLocator.isSdkInitialized() } }
}

/** Loads the ad and, if it loaded, shows it; what the listener heard. */
internal fun loadAndShow(ad: FullscreenAd<*>, heard: Heard, count: Int): List<String> {
    ad.load()
    val loaded = AdSdkHost.await { heard.events.firstOrNull() }
    if (!loaded.startsWith("loaded ")) return listOf(loaded)
    ad.show(AppHost.controller.get())
    // The system opens the ad's screen, and the user closes it.
    val app = shadowOf(RuntimeEnvironment.getApplication())
    val screen = AdSdkHost.await { generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == AppLovinFullscreenActivity::class.java.name } }
    Robolectric.buildActivity(AppLovinFullscreenActivity::class.java, screen).setup().pause().stop().destroy()
    return AdSdkHost.await { heard.events.takeIf { it.size >= count }?.toList() }.also { heard.events.clear() }
}

/** AppLovin MAX starts from the init answer with its SDK key, and reports so. (Each class is a start of its own.) */
@RunWith(RobolectricTestRunner::class)
class MaxNetworkStartTest {
    @Test
    fun networkStartsFromTheInitAnswerWithItsSdkKey() {
        start(mapOf("MAX" to MAX_NETWORK), emptyMap())
        val networks = AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg.startsWith("ad networks: ") } }
        assertTrue(networks.msg, networks.msg.contains("isSuccess=true"))
        assertTrue(AppLovinSdk.getInstance(AppHost.controller.get()).isInitialized)
    }
}

/**
 * MAX bidding on the device: a slot's bid is a MAX load of the slot's ad unit, its price the ad's revenue a thousand
 * times; the bid's instance shows the ad it loaded.
 */
@RunWith(RobolectricTestRunner::class)
class MaxInterstitialBidTest {
    @Test
    fun interstitialBidLoadsAndShowsItsAd() {
        MaxAdServer.fill("max-interstitial", "AppLovinExchange", 0.0125)
        start(emptyMap(), mapOf("MAX" to MAX_NETWORK))
        val heard = Heard()
        val interstitial = Interstitial.create("max_inter").apply { setListener(heard.listener as Interstitial.Listener) }
        assertEquals(
            listOf("loaded 12.5 creative-max-interstitial", "onShowed", "impression 12.5 AppLovinExchange", "onDismissed"),
            loadAndShow(interstitial, heard, 4),
        )
    }
}

/** A MAX rewarded bid that finds no ad fails, and is sent with no price; one that fills earns its reward once shown. */
@RunWith(RobolectricTestRunner::class)
class MaxRewardedBidTest {
    @Test
    fun rewardedBidEarnsTheRewardAndNoFillFailsTheBid() {
        MaxAdServer.noFill("max-rewarded")
        start(emptyMap(), mapOf("MAX" to MAX_NETWORK))
        val heard = Heard()
        val rewarded = Rewarded.create("max_rewarded").apply { setListener(heard.listener as Rewarded.Listener) }
        assertTrue(loadAndShow(rewarded, heard, 1).single().startsWith("onFailedToLoad"))
        heard.events.clear()
        val bid = AdBackend.start().received().filter { it.path.endsWith("/caldedex/waterfall") }.map { JSONObject(it.body) }
            .last().getJSONArray("prebids").getJSONObject(0)
        assertEquals("MAX" to false, bid.getString("type") to bid.has("ecpm"))

        MaxAdServer.fill("max-rewarded", "AppLovinExchange", 0.002)
        assertEquals(
            listOf("loaded 2.0 creative-max-rewarded", "onShowed", "impression 2.0 AppLovinExchange", "onEarnedReward", "onDismissed"),
            loadAndShow(rewarded, heard, 5),
        )
    }
}

/** With the network's creative detection on, the shown MAX creative's button is classified (a "next" button here). */
@RunWith(RobolectricTestRunner::class)
class MaxCreativeButtonTest {
    @Test
    fun shownCreativesButtonIsClassified() {
        val next = """<html><script>var ad = {"controlButton": {"style":"twoArrows","textDefinition":{"text":"Next"},"actions":["close"]}};</script></html>"""
        MaxAdServer.fill("max-interstitial", "AppLovinExchange", 0.0125, next)
        start(emptyMap(), mapOf("MAX" to MAX_NETWORK), mapOf("adapter_max_creative_json" to "true"))
        val heard = Heard()
        val interstitial = Interstitial.create("max_inter").apply { setListener(heard.listener as Interstitial.Listener) }
        assertEquals(4, loadAndShow(interstitial, heard, 4).size)
        assertEquals(q.NEXT, CreativeTypeHolder.creativeType)
    }
}

/** The debugging suite's developer settings open MAX's mediation and creative debuggers (by reflection). */
@RunWith(RobolectricTestRunner::class)
class MaxDebuggersTest {
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    @Test
    fun developerSettingsOpenTheMaxDebuggers() {
        AppHost.start()
        val activity = AdSdkHost.await { AppHost.controller.get().takeIf { ServiceLocator.isSdkInitialized() } }
        val sdk = AppLovinSdk.getInstance(activity)
        for ((item, debugger) in listOf("MAX Mediation Debugger" to "mediation", "MAX Creative Debugger" to "creative")) {
            DeveloperSettingsScreen.showIn(activity, false)
            val content = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView
            (content.withText(item)!!.parent as View).performClick()
            assertEquals(debugger, sdk.shownDebugger)
        }
    }
}
