package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.Rewarded
import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.api.entities.InstanceResult
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.mediation.melvelix.LevelPlayHost.Heard
import com.drabenex.caldedex.mediation.melvelix.LevelPlayHost.UNIT
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LevelPlay's interstitial and rewarded ads, through the ad SDK's public API: loaded with the revenue LevelPlay reports, shown, or not filled. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayFullscreenTest {
    @Test
    fun loadedWithTheirRevenueAndShown() {
        LevelPlayHost.start()
        // An impression is worth $0.0025: an eCPM of 2.5.
        LevelPlay.fill(UNIT, 0.0025, "unityads")
        val heard = Heard()

        val interstitial = Interstitial.create("level_end").apply { setListener(heard) }
        assertEquals("loaded 2.5 unityads", heard.after { interstitial.load() })
        assertEquals(listOf("showed", "impression level_end 2.5", "dismissed"), LevelPlayHost.show(interstitial, heard, 3))

        val rewarded = Rewarded.create("level_bonus").apply { setListener(heard) }
        assertEquals("loaded 2.5 unityads", heard.after { rewarded.load() })
        assertEquals(listOf("showed", "impression level_bonus 2.5", "earned reward", "dismissed"), LevelPlayHost.show(rewarded, heard, 4))

        // No network fills the ad unit: the load fails, with LevelPlay's error.
        LevelPlay.noFill(UNIT)
        assertEquals("failed to load: ${LoadError.NoFill}", heard.after { interstitial.load() })
        assertEquals(InstanceError.LoadFailed(509, "No fill"), (heard.failure!!.second!!.instances.single() as InstanceResult.Failure).error)
    }
}
