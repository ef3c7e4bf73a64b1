/*
 * Tests native ads through the classic Native and the simplified CaldeDexAds.native against the
 * AdBackend stub, whose waterfall for each placement names the network class the SDK loads. Heard
 * turns the callbacks of either API into strings in one shared list, and its await drains that
 * list. Each test must call start first: it sets the app's settings, starts the host and gives an
 * empty full-screen container. Only after that does a test change a placement's waterfall or
 * refresh time. RenderingNetwork and its subclasses are the test's own networks, named in a
 * waterfall by class name, which decide how a render succeeds or fails.
 */
package com.drabenex.caldedex.core.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.banner.BannerSize
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.MediationNetwork
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.domain.native_.NativeAdapter
import com.drabenex.caldedex.core.domain.native_.NativeAdapterView
import com.drabenex.caldedex.core.domain.native_.NativeComponent
import com.drabenex.caldedex.core.domain.native_.NativeComponentAction
import com.drabenex.caldedex.core.domain.native_.NativeOption
import com.drabenex.caldedex.core.domain.native_.NativeLayout
import com.drabenex.caldedex.core.domain.native_.NativeRenderConfiguration
import com.drabenex.caldedex.core.domain.native_.NativeViewTags
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.evratec.TurboTeam.AppHost
import com.evratec.TurboTeam.R
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.api.NativeAds
import java.lang.ref.WeakReference
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Native ads rendered into the app's layout: the classic Native filled by the test-mode network, the
 * components an ad did not fill given the configured actions;
 * a shown native refreshed after its interval, its next load retried after no fill;
 * the simplified API's ad that refreshes on each show, retries a load that found no fill, and
 * passes on the show error as the code maps it.
 */
@RunWith(RobolectricTestRunner::class)
class NativeTest {
    /** What a listener of either API heard, in order. */
    private class Heard : Native.Listener, NativeAds.Listener {
        /**
         * Synchronized because await copies and clears the list on the test thread while SDK
         * callbacks append to it.
         */
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Becomes "loaded null" when the result holds no success; every test here expects the
         * test-mode network's 10.0.
         */
        override fun onLoaded(loadResult: LoadResult) { events += "loaded ${loadResult.successResultOrNull()?.ecpm}" }
        override fun onFailedToLoad(error: LoadError, loadResult: LoadResult?) { events += "failed to load: $error" }
        override fun onFailedToShow(showError: ShowError) { events += "failed to show: $showError" }
        override fun onShowed() { events += "showed" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onImpression(impressionData: ImpressionData) { events += "impression ${impressionData.placementId} ${impressionData.ecpm}" }
        /**
         * The simplified API's placement-tagged callbacks forward to the classic ones and drop the
         * placement. Both APIs therefore write the same strings, and one expected list fits
         * either.
         */
        override fun onLoaded(placementId: String, loadResult: LoadResult) = onLoaded(loadResult)
        override fun onShowed(placementId: String) = onShowed()
        override fun onClicked(placementId: String) = onClicked()
        override fun onFailedToShow(placementId: String, showError: ShowError) = onFailedToShow(showError)
        override fun onImpression(placementId: String, impressionData: ImpressionData) = onImpression(impressionData)

        /**
         * Polls with a 20000 timeout until at least count events are in, returns a copy and clears
         * the list. It can return more than count, which makes the caller's exact-list assertion
         * fail. On a timeout it rethrows with the events heard so far, so a failure shows what did
         * arrive.
         */
        fun await(count: Int): List<String> = try {
            TestCreatives.await(20000) { events.takeIf { it.size >= count }?.toList() }.also { events.clear() }
        } catch (e: AssertionError) { throw AssertionError("heard $events") }
    }

    /**
     * A fresh stub for each test instance; it records every request it receives for the counts
     * below.
     */
    private val backend = AdBackend.start()

    /**
     * The network fills the app's views found by these ids, and the tests read them back by the
     * same ids.
     */
    private val layout = NativeLayout(
        R.layout.native_ad,
        NativeViewTags(
            titleLabelTag = R.id.native_title, bodyLabelTag = R.id.native_body, advertiserLabelTag = R.id.native_advertiser,
            iconImageViewTag = R.id.native_icon, mediaContentViewTag = R.id.native_media, callToActionButtonTag = R.id.native_call_to_action,
        ),
    )

    /** Starts the app (the SDK starts once a process, with the settings of all the tests here); the container in its screen where the ads go. */
    private fun start(): ViewGroup {
        // Lists the placements of every test here, because the SDK keeps the settings of the
        // process's first start.
        backend.setApp(
            "turboteam-android", "caldedex-session-1", setOf("native_feed", "native_menu", "native_error", "native_error_simplified", "native_partial", "native_refresh"), emptyMap(),
            setOf("use_settings_placements_enabled", "native_ads_force_refresh_on_present_enabled"),
        )
        val activity = AppHost.start()
        TestCreatives.await { CaldeDexSdk.isInitialized().takeIf { it } }
        // -1 is MATCH_PARENT for both width and height, so the container fills the screen.
        return FrameLayout(activity).also { activity.addContentView(it, ViewGroup.LayoutParams(-1, -1)) }
    }

    /**
     * Counts every request with this placement header, whatever its path. Both the first load and
     * each retry add one.
     */
    private fun requests(placementId: String) = backend.received().count { it.headers["x3m-placement-id"] == placementId }

    @Test
    fun aLoadedAdIsRenderedIntoTheAppsLayout() {
        val container = start()
        val heard = Heard()
        val native = Native.create("native_feed").apply { setListener(heard) }
        // Nothing is loaded yet, so the show fails with NotRequested and nothing is rendered.
        native.show(container, NativeRenderConfiguration(layout), null, false)
        assertEquals(listOf("failed to show: ${ShowError.NotRequested}"), heard.await(1))

        native.load()
        assertEquals(listOf("loaded 10.0"), heard.await(1))
        native.show(container, NativeRenderConfiguration(layout), null, false)
        // Showed comes before impression, and the impression carries the placement and the loaded
        // ecpm.
        assertEquals(listOf("showed", "impression native_feed 10.0"), heard.await(2))
        // The network filled the app's own views: its title, text and call to action.
        val ad = container.getChildAt(0)
        assertEquals("Test native ad", ad.findViewById<TextView>(R.id.native_title)!!.text.toString())
        // A click on the app's own call-to-action button reaches the listener as clicked.
        ad.findViewById<Button>(R.id.native_call_to_action)!!.performClick()
        assertEquals(listOf("clicked"), heard.await(1))
        // A rendered ad is used up; a destroyed native shows no more.
        native.show(container, NativeRenderConfiguration(layout), null, false)
        assertEquals(listOf("failed to show: ${ShowError.NotRequested}"), heard.await(1))
        // Destroy removes the rendered view from the container. A later show then fails with code
        // 100601, not with NotRequested.
        native.destroy()
        assertEquals(0, container.childCount)
        native.show(container, NativeRenderConfiguration(layout), null, false)
        assertEquals(listOf("failed to show: ${ShowError.ShowFailed(100601)}"), heard.await(1))
    }

    @Test
    fun aShownAdIsRefreshedAfterItsIntervalAndANoFillRetried() {
        val container = start()
        // Set after start, so it holds for this placement's next waterfall: a shown ad is
        // refreshed after 1000.
        backend.setRefreshTime("native_refresh", 1000)
        // Under Robolectric the process lifecycle follows the first test's app only; this test's activity is started.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).run { if (!currentState.isAtLeast(Lifecycle.State.STARTED)) currentState = Lifecycle.State.STARTED }
        val heard = Heard()
        val native = Native.create("native_refresh").apply { setListener(heard) }
        native.load()
        assertEquals(listOf("loaded 10.0"), heard.await(1))
        native.show(container, NativeRenderConfiguration(layout), null, false)
        // The next ad loads at once; the one shown stays until the interval has passed.
        assertEquals(listOf("impression native_refresh 10.0", "loaded 10.0", "showed"), heard.await(3).sorted())
        val first = container.getChildAt(0)

        // No network of the next waterfall is in the app: the refreshed ad's next load finds no fill, and is retried.
        backend.setWaterfall("native_refresh", mapOf("AppLovin" to "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"))
        // The ad loaded earlier is rendered once the interval passed, giving showed and
        // impression, while the next load fails. Sorted, "failed…" comes first.
        assertEquals(listOf("failed to load: ${LoadError.NoFill}", "impression native_refresh 10.0", "showed"), heard.await(3).sorted())
        // The refreshed ad replaced the first one in place rather than being added beside it.
        assertEquals(1, container.childCount)
        val second = container.getChildAt(0)
        assert(second !== first)
        // The retried load now finds the test-mode network. Here the events are compared in their
        // arrival order, not sorted.
        backend.setWaterfall("native_refresh", mapOf("LoomitTestMode" to "com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation"))
        assertEquals(listOf("loaded 10.0", "showed", "impression native_refresh 10.0"), heard.await(3))
        assert(container.getChildAt(0) !== second)
        native.destroy()
    }

    @Test
    fun theComponentsTheAdDidNotFillTakeTheConfiguredActions() {
        val container = start()
        // The SDK creates the network from this class name; the TitleOnly network fills only the
        // title.
        backend.setWaterfall("native_partial", mapOf("TitleOnly" to TitleOnlyNetwork::class.java.name))
        val heard = Heard()
        val native = Native.create("native_partial").apply { setListener(heard) }
        native.load()
        assertEquals(listOf("loaded 10.0"), heard.await(1))
        // TitleOnlyNetwork reports only TITLE_LABEL as filled. Media is therefore GONE, the icon's
        // HIDE shows as INVISIBLE, and the body keeps the visibility that DEFAULT_OPTIONS gives
        // it.
        val options = NativeRenderConfiguration.DEFAULT_OPTIONS +
            NativeOption.Unavailable(NativeComponent.MEDIA_VIEW, NativeComponentAction.GONE) +
            NativeOption.Unavailable(NativeComponent.ICON_IMAGE_VIEW, NativeComponentAction.HIDE)
        native.show(container, NativeRenderConfiguration(layout, options), null, false)
        // No listener event is awaited after this show, so the test waits for the rendered child
        // instead.
        val ad = TestCreatives.await { container.getChildAt(0) }
        assertEquals("Title", ad.findViewById<TextView>(R.id.native_title)!!.text.toString())
        assertEquals(View.GONE, ad.findViewById<View>(R.id.native_media)!!.visibility)
        assertEquals(View.INVISIBLE, ad.findViewById<View>(R.id.native_icon)!!.visibility)
        assertEquals(View.VISIBLE, ad.findViewById<View>(R.id.native_body)!!.visibility)
    }

    @Test
    fun theSimplifiedApisAdRetriesNoFillAndRefreshesOnEachShow() {
        val container = start()
        // No network of the first waterfall is in the app: the load finds no fill.
        backend.setWaterfall("native_menu", mapOf("AppLovin" to "com.drabenex.caldedex.mediation.applovin.CaldeDexAppLovinMediationNetwork"))
        val heard = Heard()
        val ads = CaldeDexAds.native
        ads.addListener(heard)
        ads.load("native_menu")
        ads.show("native_menu", container, layout)
        // The show is asked before any fill and stays pending. The wait is for exactly the first
        // waterfall request.
        TestCreatives.await { requests("native_menu").takeIf { it == 1 } }

        // The retry's waterfall names the test-mode network, which fills; the pending show is rendered.
        backend.setWaterfall("native_menu", mapOf("LoomitTestMode" to "com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.LoomitTestModeMediation"))
        assertEquals(listOf("loaded 10.0", "showed", "impression native_menu 10.0"), heard.await(3))
        // Two requests: the first load that found no fill, and its retry.
        assertEquals(2, requests("native_menu"))

        // A show of a loaded ad renders it in place of the one shown, and refreshes it: the next ad loads at once.
        val first = container.getChildAt(0)
        ads.load("native_menu")
        assertEquals(listOf("loaded 10.0"), heard.await(1))
        ads.show("native_menu", container, layout)
        // The show renders the loaded ad and loads the next one at once, so isReady holds
        // afterwards.
        assertEquals(listOf("impression native_menu 10.0", "loaded 10.0", "showed"), heard.await(3).sorted())
        assertEquals(1, container.childCount)
        assert(container.getChildAt(0) !== first)
        assert(ads.isReady("native_menu"))
    }

    @Test
    fun aFailedRenderIsToldAsTheCodeMapsIt() {
        val container = start()
        backend.setWaterfall("native_error", mapOf("Failing" to FailingRenderNetwork::class.java.name))
        backend.setWaterfall("native_error_simplified", mapOf("Failing" to FailingRenderNetwork::class.java.name))
        // The code FailingRenderNetwork fails with, which both APIs are expected to pass on
        // unchanged.
        val expected = "failed to show: ${ShowError.ShowFailed(100600)}"

        val heard = Heard()
        val native = Native.create("native_error").apply { setListener(heard) }
        native.load()
        assertEquals(listOf("loaded 10.0"), heard.await(1))
        native.show(container, NativeRenderConfiguration(layout), null, false)
        assertEquals(listOf(expected), heard.await(1))
        // A failed render leaves nothing in the container.
        assertEquals(0, container.childCount)

        // The simplified API passes this code on to its listeners.
        val ads = CaldeDexAds.native
        // The same Heard also listens to the simplified API, so its events land in the same list
        // as the classic ones.
        ads.addListener(heard)
        ads.load("native_error_simplified")
        assertEquals(listOf("loaded 10.0"), heard.await(1))
        ads.show("native_error_simplified", container, layout)
        assertEquals(listOf(expected), heard.await(1))
    }
}

/** The test's own network, which the ad backend's waterfall names: its native ads load at once and render as [render] does. */
open class RenderingNetwork(private val render: (NativeView) -> Either<AdapterShowError, NativeAdapterView>) : MediationNetwork {
    /**
     * Each native ad of these networks is ready at once, and its load reports success without
     * delay and without load info.
     */
    private inner class Ad : NativeAdapter {
        override var loadListener: LoadableListener? = null
        override var showListener: AdapterShowListener? = null
        override val isReady = true
        /**
         * Calls the listener directly, so the load succeeds as soon as the SDK starts it.
         */
        override fun load() { loadListener?.onLoaded(AdapterLoadInfo()) }
        override fun destroy() = Unit
        override suspend fun render(nativeView: NativeView, extra: String?) = render(nativeView)
    }

    /**
     * Initialization always succeeds, and the network always reports itself initialized.
     */
    override suspend fun initialize(params: Map<String, Any?>, context: Context, activity: WeakReference<Activity>): Either<AdapterLoadError, Unit> = Unit.success()
    override suspend fun isInitialized(params: Map<String, Any?>, context: Context): Either<AdapterLoadError, Boolean> = true.success()
    /**
     * A new Ad for each native load, all sharing the network's render function.
     */
    override suspend fun createNativeAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>): Either<AdapterLoadError, Loadable> = Ad().success()
    override suspend fun createInterstitialAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = unsupported()
    override suspend fun createRewardedAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = unsupported()
    override suspend fun createAppOpenAdapter(params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = unsupported()
    override suspend fun createBannerAdapter(bannerSize: BannerSize, params: Map<String, Any?>, application: Application, activity: WeakReference<Activity>) = unsupported()

    /**
     * Every other format fails with UnsupportedType, so these networks serve native placements
     * only.
     */
    private fun unsupported(): Either<AdapterLoadError, Loadable> = AdapterLoadError.UnsupportedType.error()
}

/** Fails each render with code 100600. */
class FailingRenderNetwork : RenderingNetwork({ AdapterShowError.ShowFailed(100600).error() })

/** Fills only the title. */
class TitleOnlyNetwork : RenderingNetwork({ view ->
    view.title!!.text = "Title"
    // Only the title is reported filled; the SDK applies the Unavailable options to the rest. The
    // !! above needs the layout to have a title tag.
    NativeAdapterView(view.root, setOf(NativeComponent.TITLE_LABEL)).success()
})
