/*
 * A capping rule parsed from an init-answer JSON caps only its own ad type and ad space once that
 * ad has been recorded there its maximum number of times. The JSON goes through Gson into
 * CacheRulesDto and then to the capping initializer; shows are recorded through the capping flow
 * and read back through the frequency capper. The cap shows up asynchronously, so the test sleeps
 * and polls.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A capping rule of the init answer caps its ad space once the ad was shown there its maximum
 * number of times within the rule's window; other ad spaces stay free.
 */
@RunWith(RobolectricTestRunner::class)
class CappingTest {

    @Test
    fun ruleCapsItsAdSpaceAfterMaxShowsInItsWindow() = runBlocking {
        val json = """{"rules":[{"id":"level_end_2","matcher":{"ad_types":["interstitial"],
            "ad_spaces":["level_end"]},"window_sec":600,"max":2}],"snapshot_sec":1,"imp_ret":{"max_sec":3600}}"""
        CaldeDexToggles.setInternalToggles(setOf("capping_enabled"))
        ServiceLocator.cappingInitializer.initialize(Gson().fromJson(json, CacheRulesDto::class.java).toDomain())
        val capper = ServiceLocator.frequencyCapper.value
        val flow = ServiceLocator.cappingFlow.value

        // One interstitial show and one rewarded show are recorded. The rewarded one is outside
        // the rule's ad_types, so level_end_2 counts 1 of its max of 2 and must not cap yet.
        flow.record(AdType.INTERSTITIAL, "level_end")
        flow.record(AdType.REWARDED, "level_end")
        // Sleeps longer than the rule set's snapshot_sec of 1, so a cap that came too early would
        // have had time to show.
        Thread.sleep(1_500)
        assertEquals(emptySet<String>(), capper.check(AdType.INTERSTITIAL, "level_end").capped)

        flow.record(AdType.INTERSTITIAL, "level_end")
        val end = System.currentTimeMillis() + 5_000
        // The second interstitial reaches the max of 2, but the cap appears asynchronously, so
        // this polls every 50 ms for up to 5 seconds.
        while (capper.check(AdType.INTERSTITIAL, "level_end").capped.isEmpty()) {
            check(System.currentTimeMillis() < end) { "never capped" }
            Thread.sleep(50)
        }
        assertEquals(setOf("level_end_2"), capper.check(AdType.INTERSTITIAL, "level_end").capped)
        assertEquals(emptySet<String>(), capper.check(AdType.INTERSTITIAL, "main_menu").capped)
        assertEquals(emptySet<String>(), capper.check(AdType.REWARDED, "level_end").capped)
    }
}
