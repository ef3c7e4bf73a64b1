package com.weldedor.android.caldedex

import android.app.Activity
import android.os.Looper
import android.view.View
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.InterstitialAds
import com.weldedor.android.caldedex.core.debuggingsuite.loomit.testmode.creative.fullscreen.TestFullscreenActivity
import java.time.Duration
import java.util.Collections
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The test-mode network's ads under the app's host: its loads and shows take time, so the main
 * thread's clock moves on while waiting; the system's part in a show (opening the screen the
 * network started) and the user's (closing it) are played here, and a listener hears the failed shows.
 */
internal object TestCreatives {
    fun <T : Any> await(timeoutMs: Long = 60000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out; the ad backend got ${AdBackend.start().received()}")
    }

    /** Opens the test creative's screen that the network started. */
    fun open(): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intent = await {
            generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == TestFullscreenActivity::class.java.name }
        }
        val controller = Robolectric.buildActivity(TestFullscreenActivity::class.java, intent).setup()
        screens[controller.get()] = controller
        return controller.get()
    }

    private val screens = Collections.synchronizedMap(mutableMapOf<Activity, ActivityController<*>>())

    /** The user closes the screen, and the system ends it as the screen finishes. */
    fun close(screen: Activity) {
        screen.findViewById<View>(R.id.com_weldedor_test_fullscreen_close)!!.performClick()
        screens.remove(screen)?.pause()?.stop()?.destroy()
    }

    /** Hears the failed shows of a classic interstitial or of the simplified API's interstitials. */
    class FailedShows : Interstitial.Listener, InterstitialAds.Listener {
        val errors: MutableList<ShowError> = Collections.synchronizedList(mutableListOf())
        override fun onFailedToShow(showError: ShowError) { errors += showError }
        override fun onFailedToShow(placementId: String, showError: ShowError) { errors += showError }
        override fun onLoaded(loadResult: LoadResult) = Unit
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = Unit
        override fun onShowed() = Unit
        override fun onClicked() = Unit
        override fun onDismissed() = Unit
        override fun onImpression(impressionData: ImpressionData) = Unit
        override fun onLoaded(placementId: String, loadResult: LoadResult) = Unit
        override fun onShowed(placementId: String) = Unit
        override fun onClicked(placementId: String) = Unit
        override fun onDismissed(placementId: String) = Unit
        override fun onImpression(placementId: String, impressionData: ImpressionData) = Unit
    }
}
