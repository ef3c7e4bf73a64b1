/*
 * Shows an interstitial after the SDK's init event, builds its BraviriaActivity from the started
 * intent and reads the web view's bridges straight from Robolectric's shadow. The env bridge's
 * answers are compared with the server's host, the SDK's session and ids, and the display. A
 * navigation made before onPageFinished must reach the page only after it, and a popup window's
 * link must leave as an ACTION_VIEW intent while the page hears a 'link' event.
 */
package com.braviria

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.braviria.backend.BraviriaServer
import com.braviria.internal.AptEnvJsBridge
import com.braviria.internal.BraviriaSdk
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * A shown template's bridges: the env bridge answers its config and parameters; the SDK's events for the page wait
 * until it is available; a popup's link opens in another app.
 */
@RunWith(RobolectricTestRunner::class)
class JsBridgesTest {
    /**
     * A bare main-frame GET with a gesture and no headers, enough to hand a URL to
     * shouldOverrideUrlLoading as a real navigation would.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun bridgesAnswerQueueAndOpenLinks() {
        val game = AppHost.start() as UnityPlayerActivity
        val sdk = Braviria.instance as BraviriaSdk
        // Waiting for the first /v1/event holds the test until init has run, so the session and
        // ids compared below exist.
        AdSdkHost.await { BraviriaServer.start().received().firstOrNull { it.path == "/v1/event" } }
        game.showInterstitial()
        val app = RuntimeEnvironment.getApplication()
        // Robolectric doesn't launch activities by itself; the game's show only records the
        // intent, which is taken here and built with setup into a resumed activity.
        val intent = AdSdkHost.await { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == BraviriaActivity::class.java.name } }
        val activity = Robolectric.buildActivity(BraviriaActivity::class.java, intent).setup().get()
        val webView: WebView = (activity.supportFragmentManager.fragments.single() as WebViewFragment).webView

        val env = shadowOf(webView).getJavascriptInterface("APTEnvAndroid") as AptEnvJsBridge
        assertEquals(BraviriaServer.start().host(), env.getConfig("apiHost"))
        assertEquals(sdk.sessionManager.session.id, env.getParameter("idSession"))
        assertEquals(sdk.identifiers.getLastId(com.braviria.internal.IdType.MRGS_DEVICE_ID), env.getParameter("deviceMrgsId"))
        // The device info as the templates read it.
        assertEquals(app.resources.displayMetrics.widthPixels.toString(), env.getParameter("deviceScreenWidth"))
        assertEquals("portrait", env.getParameter("deviceScreenOrientation"))

        // A navigation of the page is told to the template, once the page is available.
        webView.webViewClient.shouldOverrideUrlLoading(webView, request("https://ads.example/next"))
        // Letting the main looper go idle runs whatever the navigation posted, so a still-null
        // loaded URL shows that nothing reached the page before it finished.
        AdSdkHost.await { Unit.takeIf { shadowOf(Looper.getMainLooper()).isIdle } }
        assertEquals(null, shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, null)
        AdSdkHost.await { shadowOf(webView).lastLoadedUrl?.takeIf { it.contains("viewAttach") } }

        // A popup's link opens outside the app.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://ads.example/landing"))
        val transport = webView.WebViewTransport()
        // With no dialog and a user gesture, the chrome client must accept the window and put its
        // new web view into the transport carried by the message.
        assertTrue(webView.webChromeClient!!.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        transport.webView!!.webViewClient.shouldOverrideUrlLoading(transport.webView, request("https://ads.example/landing"))
        val opened = AdSdkHost.await { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("https://ads.example/landing", opened.dataString)
        // The page is told of the opened link through a javascript: URL naming a 'link' event.
        AdSdkHost.await { shadowOf(webView).lastLoadedUrl?.takeIf { it.startsWith("javascript:APTEnv.onEvent('link'") } }
    }
}
