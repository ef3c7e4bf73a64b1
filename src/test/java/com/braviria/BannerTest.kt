/*
 * Starts the game, which builds the banner, then waits for the SDK's inner view to add its web
 * view before faking the page's finish and a click through its JS bridge, checking each step by
 * the game's log line. Destroying is checked once the inner view's lifecycle reaches DESTROYED.
 */
package com.braviria

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import com.braviria.ads.AdRequest
import com.braviria.internal.AptEventBridge
import com.braviria.internal.BannerDestroyedException
import com.braviria.internal.InternalBannerView
import com.evratec.TurboTeam.AppHost
import com.unity3d.player.UnityPlayerActivity
import com.weldedor.android.caldedex.AdSdkHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The game's banner: loaded into BraviriaBannerView, shown, clicked, destroyed; loading a destroyed banner throws. */
@RunWith(RobolectricTestRunner::class)
class BannerTest {
    private fun gameLog(text: String) = AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == text } }

    @Test
    fun bannerLoadsShowsAndIsDestroyed() {
        val game = AppHost.start() as UnityPlayerActivity
        val banner = game.showBanner()
        val inner = banner.getChildAt(0) as InternalBannerView
        // getChildAt gives null until the inner view has a child, and as? turns that into null
        // instead of a cast failure, so the wait ends only once the web view is there.
        val webView = AdSdkHost.await { inner.getChildAt(0) as? WebView }
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        gameLog("banner displayed")
        (shadowOf(webView).getJavascriptInterface("APTEventAndroid") as AptEventBridge).triggerEvent("click", null, 0, null)
        gameLog("banner clicked")

        banner.destroy()
        AdSdkHost.await { inner.lifecycle.currentState.takeIf { it == Lifecycle.State.DESTROYED } }
        assertEquals(0, inner.childCount)
        assertThrows(BannerDestroyedException::class.java) { banner.load(AdRequest.Builder().build()) }
    }
}
