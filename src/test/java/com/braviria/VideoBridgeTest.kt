package com.braviria

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.webkit.WebView
import com.braviria.backend.BraviriaServer
import com.braviria.internal.AptVideoJsBridge
import com.braviria.internal.WebViewFragment
import com.braviria.internal.ads.ui.BraviriaActivity
import com.evratec.TurboTeam.AppHost
import com.unity3d.player.UnityPlayerActivity
import com.weldedor.android.caldedex.AdSdkHost
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource

/**
 * A fullscreen ad's template drives its video through the video bridge: the bridge answers from the ad's view model,
 * and what the template asks and the player does goes back to the page as commands, once the page is available.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VideoBridgeTest.PageCalls::class])
class VideoBridgeTest {
    /** The web view as Robolectric has it, keeping each call the SDK makes into the page. */
    @Implements(WebView::class)
    class PageCalls : ShadowWebView() {
        val urls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

        @Implementation
        override fun loadUrl(url: String) {
            urls += url
            super.loadUrl(url)
        }
    }

    @Test
    fun templateDrivesTheVideo() {
        val game = AppHost.start() as UnityPlayerActivity
        AdSdkHost.await { BraviriaServer.start().received().firstOrNull { it.path == "/v1/event" } }
        game.showInterstitial()
        val intent = AdSdkHost.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == BraviriaActivity::class.java.name } }
        val activity = Robolectric.buildActivity(BraviriaActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as WebViewFragment
        val webView: WebView = fragment.webView
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("APTVideoAndroid.loadUri"))
        val video = shadowOf(webView).getJavascriptInterface("APTVideoAndroid") as AptVideoJsBridge
        val url = BraviriaServer.start().host() + "/assets/video.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(30500, 0))
        val page = Shadow.extract<PageCalls>(webView).urls
        fun toPage(name: String, data: String = "") = AdSdkHost.await {
            synchronized(page) { page.lastOrNull { it.startsWith("javascript:APTVideo.onEvent('$name'") && it.contains(data) } }
        }

        // The template's calls, as its script makes them before its page is available.
        video.setWidth(320)
        video.setHeight(180)
        video.setTop(10)
        video.setBackgroundColor("#ff0000")
        video.setVolume(40)
        video.loadUri(url)
        AdSdkHost.await { video.getDuration().takeIf { it > 0 } }
        assertEquals(30.5f, video.getDuration())
        assertEquals(320, video.getWidth())
        assertEquals(10, video.getTop())
        assertEquals("#ffff0000", video.getBackgroundColor())
        assertEquals(40, video.getVolume())
        // The video's view stands where the template put it, in its colour.
        val videoView = fragment.requireView().requireViewById<View>(R.id.video_view)
        assertEquals(listOf(320, 180, 10), videoView.layoutParams.let { listOf(it.width, it.height, (it as FrameLayout.LayoutParams).topMargin) })
        assertEquals(Color.RED, (fragment.requireView().requireViewById<View>(R.id.video_view_group).background as ColorDrawable).color)
        assertEquals(emptyList<String>(), page.toList())

        // Once the page is available, what waited reaches it in order, the player's load among it; the template
        // plays the video.
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        toPage("load")
        assertEquals(
            listOf("sizeChange", "sizeChange", "positionChange", "backgroundColorChange", "volumeChange", "load"),
            page.map { it.substringAfter("APTVideo.onEvent('", "").substringBefore("'") }
                .filter { it.isNotEmpty() && it != "playerState" && it != "stateChange" }
        )
        assertTrue(toPage("sizeChange").contains("\"height\":180"))
        toPage("playerState", "\"state\":\"ready\"")
        video.play()
        toPage("stateChange", "\"state\":\"playing\"")
        // The video moves on with the clock (how far depends on what else the app's main thread runs meanwhile).
        val playedAt = video.getCurrentTime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(video.getCurrentTime() > playedAt)
        video.mute()
        toPage("mute")
        video.pause()
        toPage("playerState", "\"state\":\"paused\"")
    }
}
