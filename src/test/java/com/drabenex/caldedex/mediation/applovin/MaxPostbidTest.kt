package com.drabenex.caldedex.mediation.applovin

import com.applovin.mediation.MaxAdServer
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.drabenex.caldedex.core.api.AppOpen
import com.drabenex.caldedex.core.api.FullscreenAd
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.Native
import com.drabenex.caldedex.core.domain.native_.NativeLayout
import com.drabenex.caldedex.core.domain.native_.NativeRenderConfiguration
import com.drabenex.caldedex.core.domain.native_.NativeViewTags
import com.evratec.TurboTeam.R
import com.drabenex.caldedex.core.api.Rewarded
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.evratec.TurboTeam.AppHost
import android.widget.FrameLayout
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

private const val POSTBID_NETWORK = "com.drabenex.caldedex.mediation.applovin.CaldeDexMaxPostbidMediationNetwork"

/**
 * The app starts with MAX postbid as its partner (with its SDK key) and as the one instance of these placements'
 * waterfalls, with these instance params and its SDK key, the SDK taking the eCPM that MAX reports; the mediation
 * result the game logged.
 */
private fun startPostbid(instanceParams: Map<String, String>, placements: Set<String> = setOf("max_inter", "max_rewarded")): String {
    val backend = AdBackend.start()
    backend.setApp("turboteam-android", "caldedex-session-1", placements, mapOf("MAX" to POSTBID_NETWORK),
        setOf("use_settings_placements_enabled", "reported_ecpm_override"))
    backend.setPartnerParams(mapOf("MAX" to mapOf("app_key" to "max-sdk-key")))
    backend.setWaterfall(mapOf("MAX" to POSTBID_NETWORK))
    backend.setInstanceParams(instanceParams + ("app_key" to "max-sdk-key"))
    AppHost.start()
    return AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg.startsWith("ad networks: ") } }.msg
}

/** Loads the interstitial, which fails; the error of its one instance. */
private fun failedInstance(interstitial: Interstitial): InstanceError {
    var failure: LoadResult? = null
    interstitial.setListener(object : Interstitial.Listener by Heard().listener as Interstitial.Listener {
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failure = loadResult }
    })
    interstitial.load()
    return (AdSdkHost.await { failure }.instances.single() as InstanceResult.Failure).error
}

/** MAX postbid starts from the init answer, and its instance's config is parsed: one with no ad unit is invalid. */
@RunWith(RobolectricTestRunner::class)
class MaxPostbidStartTest {
    @Test
    fun startsFromTheInitAnswerAndAnInstanceWithoutAdUnitIsInvalid() {
        assertTrue(startPostbid(emptyMap()).contains("NetworkInitResultDto(isSuccess=true, name=MAX, error=null)"))
        assertTrue(failedInstance(Interstitial.create("max_inter")) is InstanceError.InvalidConfiguration)
    }
}

/** A MAX postbid interstitial: a no-fill fails its load with MAX's code; a fill loads at revenue × 1000 and shows. */
@RunWith(RobolectricTestRunner::class)
class MaxPostbidInterstitialTest {
    @Test
    fun noFillFailsAndAFillLoadsAndShowsWithItsEcpm() {
        MaxAdServer.noFill("pob-inter")
        startPostbid(mapOf("adunit_id" to "pob-inter"))
        val interstitial = Interstitial.create("max_inter")
        assertEquals(InstanceError.LoadFailed(MaxError.NO_FILL, "No Fill", ""), failedInstance(interstitial))

        MaxAdServer.fill("pob-inter", "AppLovinExchange", 0.0125)
        val heard = Heard()
        interstitial.setListener(heard.listener as Interstitial.Listener)
        assertEquals(
            listOf("loaded 12.5 creative-pob-inter", "onShowed", "impression 12.5 AppLovinExchange", "onDismissed"),
            loadAndShow(interstitial, heard, 4),
        )
    }
}

/** Starts with MAX filling the placement's ad unit, its one instance's, at this revenue. */
private fun startFilled(placement: String, adUnit: String, revenue: Double) {
    MaxAdServer.fill(adUnit, "AppLovinExchange", revenue)
    startPostbid(mapOf("adunit_id" to adUnit), setOf(placement))
}

/** Starts so; the placement's ad loaded and shown: what was heard. */
@Suppress("UNCHECKED_CAST")
private fun filledLoadAndShow(placement: String, adUnit: String, revenue: Double, ad: (String) -> FullscreenAd<*>, count: Int): List<String> {
    startFilled(placement, adUnit, revenue)
    val heard = Heard()
    return loadAndShow((ad(placement) as FullscreenAd<FullscreenAd.Listener>).apply { setListener(heard.listener as FullscreenAd.Listener) }, heard, count)
}

/** A MAX postbid rewarded ad loads at revenue × 1000, shows, and earns its reward. */
@RunWith(RobolectricTestRunner::class)
class MaxPostbidRewardedTest {
    @Test
    fun rewardedLoadsShowsAndEarnsTheReward() = assertEquals(
        listOf("loaded 2.0 creative-pob-rewarded", "onShowed", "impression 2.0 AppLovinExchange", "onEarnedReward", "onDismissed"),
        filledLoadAndShow("max_rewarded", "pob-rewarded", 0.002, Rewarded::create, 5),
    )
}

/** A MAX postbid app-open ad loads at revenue × 1000 and shows over the app. */
@RunWith(RobolectricTestRunner::class)
class MaxPostbidAppOpenTest {
    @Test
    fun appOpenLoadsAndShows() {
        startFilled("app_open", "pob-app-open", 0.004)
        // The player comes back to the game, when app-open ads show: its screen resumes, over which MAX shows the ad.
        AppHost.controller.pause().resume()
        val heard = Heard()
        assertEquals(
            listOf("loaded 4.0 creative-pob-app-open", "onShowed", "impression 4.0 AppLovinExchange", "onDismissed"),
            loadAndShow(AppOpen.create("app_open").apply { setListener(heard.listener as AppOpen.Listener) }, heard, 4),
        )
    }
}

/** The game's banner, through the Unity bridge, filled by MAX postbid: its MAX view placed, its impression counted. */
@RunWith(RobolectricTestRunner::class)
class MaxPostbidBannerTest {
    @Test
    fun theGamesBannerFromMaxPostbid() {
        startFilled("banner", "pob-banner", 0.001)
        TestCreatives.await { ShadowLog.getLogsForTag("Game").map { it.msg }.takeIf { it.contains("banner: impression") } }
        val content = AppHost.controller.get().findViewById<FrameLayout>(android.R.id.content)!!
        val placed = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<FrameLayout>()
            .filter { it.childCount == 1 && it.getChildAt(0) is MaxAdView }
        assertEquals(1, placed.size)
    }
}

/** A MAX postbid native ad loads at revenue × 1000, is rendered in MAX's template into the app, and counted once seen. */
@RunWith(RobolectricTestRunner::class)
class MaxPostbidNativeTest {
    @Test
    fun nativeLoadsAndIsRendered() {
        startFilled("native_feed", "pob-native", 0.003)
        val heard = Heard()
        val native = Native.create("native_feed").apply { setListener(heard.listener as Native.Listener) }
        native.load()
        assertEquals("loaded 3.0 creative-pob-native", AdSdkHost.await { heard.events.firstOrNull() })
        val game = AppHost.controller.get()
        val container = FrameLayout(game).also { game.addContentView(it, FrameLayout.LayoutParams(-1, -1)) }
        native.show(container, NativeRenderConfiguration(NativeLayout(R.layout.native_ad, NativeViewTags(R.id.native_title))), null, false)
        assertEquals("impression 3.0 AppLovinExchange", AdSdkHost.await { heard.events.getOrNull(1) })
        assertEquals("AppLovinExchange", (container.getChildAt(0) as MaxNativeAdView).titleTextView.text.toString())
    }
}
