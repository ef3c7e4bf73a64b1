/*
 * Starts the app with ironSource filling the banner placement and waits for the game's log to
 * report the banner's impression. It then checks that the activity's content holds one wrapper
 * FrameLayout around ironSource's demand-only banner layout.
 */
package com.drabenex.caldedex.mediation.ironsource

import android.widget.FrameLayout
import com.evratec.TurboTeam.AppHost
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.weldedor.android.caldedex.TestCreatives
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The game's banner, through the Unity bridge, filled by an ironSource demand-only instance: placed and its impression counted. */
@RunWith(RobolectricTestRunner::class)
class IronSourceBannerTest {
    @Test
    fun theGamesBannerFromADemandOnlyInstance() {
        startWithIronSource(setOf("banner"), mapOf("instance_id" to "is-banner"))
        TestCreatives.await { ShadowLog.getLogsForTag("Game").map { it.msg }.takeIf { it.contains("banner: impression") } }
        val content = AppHost.controller.get().findViewById<FrameLayout>(android.R.id.content)!!
        // Only wrappers with that banner layout as their single child count; expecting exactly one
        // also fails if the banner was placed twice.
        val placed = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<FrameLayout>()
            .filter { it.childCount == 1 && it.getChildAt(0) is ISDemandOnlyBannerLayout }
        assertEquals(1, placed.size)
    }
}
