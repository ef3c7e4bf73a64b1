package com.drabenex.caldedex.mediation.applovin

import com.applovin.mediation.MaxAdServer
import com.applovin.mediation.MaxError
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.Rewarded
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

private const val POSTBID_NETWORK = "com.drabenex.caldedex.mediation.applovin.CaldeDexMaxPostbidMediationNetwork"

/**
 * The app starts with MAX postbid as its partner (with its SDK key) and as the one instance of its placements'
 * waterfalls, with these instance params and its SDK key, the SDK taking the eCPM that MAX reports; the mediation
 * result the game logged.
 */
private fun startPostbid(instanceParams: Map<String, String>): String {
    val backend = AdBackend.start()
    backend.setApp("turboteam-android", "caldedex-session-1", setOf("max_inter", "max_rewarded"), mapOf("MAX" to POSTBID_NETWORK),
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

/** A MAX postbid rewarded ad loads at revenue × 1000, shows, and earns its reward. */
@RunWith(RobolectricTestRunner::class)
class MaxPostbidRewardedTest {
    @Test
    fun rewardedLoadsShowsAndEarnsTheReward() {
        MaxAdServer.fill("pob-rewarded", "AppLovinExchange", 0.002)
        startPostbid(mapOf("adunit_id" to "pob-rewarded"))
        val heard = Heard()
        val rewarded = Rewarded.create("max_rewarded").apply { setListener(heard.listener as Rewarded.Listener) }
        assertEquals(
            listOf("loaded 2.0 creative-pob-rewarded", "onShowed", "impression 2.0 AppLovinExchange", "onEarnedReward", "onDismissed"),
            loadAndShow(rewarded, heard, 5),
        )
    }
}
