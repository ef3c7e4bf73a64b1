package com.braviria

import android.content.ComponentName
import android.content.Intent
import android.webkit.WebView
import com.braviria.internal.AptEventBridge
import com.braviria.internal.WebViewFragment
import com.braviria.internal.ads.ui.BraviriaActivity
import com.evratec.TurboTeam.AppHost
import com.unity3d.player.UnityPlayerActivity
import com.weldedor.android.caldedex.AdSdkHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The game's interstitial and rewarded ads: loaded from the ad server, shown in BraviriaActivity, their templates
 * calling the JS bridges as the page would; an activity that can't be created reports its failure.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdsTest {
    private fun gameLog(text: String) = AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == text } }

    /** The ad's activity as the system starts it; the page loads, and the template's events go to its bridge. */
    private fun showStarted(vararg templateEvents: String): ActivityController<BraviriaActivity> {
        val intent = AdSdkHost.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == BraviriaActivity::class.java.name } }
        val controller = Robolectric.buildActivity(BraviriaActivity::class.java, intent).setup()
        val fragment = controller.get().supportFragmentManager.fragments.single() as WebViewFragment
        val webView: WebView = fragment.webView
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("APTEventAndroid.triggerEvent"))
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        // The ad is measured through OMID from the moment its page is available.
        assertTrue(fragment.omidSession!!.session.isStarted)
        val bridge = shadowOf(webView).getJavascriptInterface("APTEventAndroid") as AptEventBridge
        templateEvents.forEach { bridge.triggerEvent(it, null, 0, null) }
        return controller
    }

    @Test
    fun interstitialAndRewardedShowAndReport() {
        val game = AppHost.start() as UnityPlayerActivity

        game.showInterstitial()
        val interstitial = showStarted("start", "click", "close")
        gameLog("interstitial displayed")
        gameLog("interstitial clicked")
        gameLog("interstitial hidden")
        assertTrue(interstitial.get().isFinishing)
        val session = (interstitial.get().supportFragmentManager.fragments.single() as WebViewFragment).omidSession!!.session
        interstitial.destroy()
        assertTrue(session.isFinished)

        game.showRewarded()
        showStarted("start", "complete", "close")
        gameLog("rewarded: the bonus is earned")
        gameLog("rewarded hidden")

        // An activity whose creation fails (here: a theme it can't use) reports result code 3 to the ad.
        game.showInterstitial()
        val intent: Intent = AdSdkHost.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == BraviriaActivity::class.java.name } }
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getActivityInfo(ComponentName(app, BraviriaActivity::class.java), 0)
        shadowOf(app.packageManager).addOrUpdateActivity(info.apply { theme = android.R.style.Theme_Material })
        val failing = Robolectric.buildActivity(BraviriaActivity::class.java, intent).create()
        assertTrue(failing.get().isFinishing)
        gameLog("interstitial failed: Couldn't call super#onCreate in BraviriaActivity")
        assertEquals(3, com.braviria.backend.BraviriaServer.start().received().count { it.path == "/v1/ad" })
    }
}
