package com.drabenex.caldedex.mediation.melvelix

import com.drabenex.caldedex.core.api.Interstitial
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

/** With LevelPlay's ads reused, an ad unit's ad serves one adapter at a time: another's load fails until it is given back. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayAdReuseTest {
    @Test
    fun oneAdapterHoldsTheAdUnitAtATime() {
        LevelPlayHost.start("adapter_melvelix_ad_reuse_enabled" to true)
        LevelPlay.fill(UNIT, 0.004, "unityads")
        val heard = Heard()
        val levelEnd = Interstitial.create("level_end").apply { setListener(heard) }
        val levelBonus = Interstitial.create("level_bonus").apply { setListener(heard) }
        assertEquals("loaded 4.0 unityads", heard.after { levelEnd.load() })

        assertEquals("failed to load: ${LoadError.NoFill}", heard.after { levelBonus.load() })
        val busy = heard.failure!!.second!!.instances.single() as InstanceResult.Failure
        assertEquals(100302 to "ad_unit_busy", (busy.error as InstanceError.LoadFailed).let { it.adapterCode to it.errorName })

        // Once shown, the ad unit is given back: the other interstitial loads it again.
        assertEquals(listOf("showed", "impression level_end 4.0", "dismissed"), LevelPlayHost.show(levelEnd, heard, 3))
        assertEquals("loaded 4.0 unityads", heard.after { levelBonus.load() })
    }
}
