/*
 * Checks that SdkConfig passes on only the events the waterfall config samples for each ad type.
 * It swaps in a config parsed from JSON and puts the original back after each test.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The init answer's events sampling: SdkConfig sends on only the events sampled for an ad type. */
class SdkConfigSamplingTest {
    /**
     * SdkConfig.waterfallConfig is shared state, so it is saved here for restore to put back.
     */
    private val initial = SdkConfig.waterfallConfig

    @After
    fun restore() {
        SdkConfig.waterfallConfig = initial
    }

    @Test
    fun onlySampledEventsOfTheAdTypeAreSentOn() {
        assertFalse(SdkConfig.INSTANCE.getInstancesFor(AdType.BANNER).shouldNotify(AdEvent2.Impression))

        val json = """{"sampling": {"ban": ["impression", "unknown"]},
            "batch": {"triggers": [], "max_size": 1, "max_idle_ms": 5000}}"""
        SdkConfig.waterfallConfig = Gson().fromJson(json, EventsConfigDto::class.java).toDomain()

        val banner = SdkConfig.INSTANCE.getInstancesFor(AdType.BANNER)
        assertTrue(banner.shouldNotify(AdEvent2.Impression))
        assertFalse(banner.shouldNotify(AdEvent2.Clicked))
        assertFalse(SdkConfig.INSTANCE.getInstancesFor(AdType.REWARDED).shouldNotify(AdEvent2.Impression))
    }
}
