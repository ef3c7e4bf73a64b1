/*
 * Shows an interstitial, builds its activity from the started intent and never finishes the page,
 * then moves the main looper's clock so that the template's timeout alone decides the outcome.
 */
package com.braviria

import android.os.Looper
import com.braviria.internal.ads.ui.BraviriaActivity
import com.evratec.TurboTeam.AppHost
import com.unity3d.player.UnityPlayerActivity
import com.weldedor.android.caldedex.AdSdkHost
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A template whose page never becomes available fails the ad after its timeout, and its activity closes. */
@RunWith(RobolectricTestRunner::class)
class TemplateTimeoutTest {
    @Test
    fun pageThatNeverLoadsFailsTheAd() {
        val game = AppHost.start() as UnityPlayerActivity
        game.showInterstitial()
        val intent = AdSdkHost.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == BraviriaActivity::class.java.name } }
        val activity = Robolectric.buildActivity(BraviriaActivity::class.java, intent).setup().get()

        // Nine seconds runs every task due by then; still short of the 10000 ms named in the
        // failure, the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertFalse(activity.isFinishing)
        // Two more seconds bring the clock to 11 s, past 10000 ms, so the timeout has fired and
        // the activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.isFinishing)
        AdSdkHost.await {
            ShadowLog.getLogsForTag("Game").firstOrNull { it.msg == "interstitial failed: Template wasn't ready in 10000 ms" }
        }
    }
}
