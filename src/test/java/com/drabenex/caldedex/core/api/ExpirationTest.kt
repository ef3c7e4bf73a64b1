package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.api.entities.ShowError
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A loaded ad that expires before it is shown: the classic API drops it and tells its expiration
 * listener; the simplified API loads the placement again.
 */
@RunWith(RobolectricTestRunner::class)
class ExpirationTest {
    private val backend = AdBackend.start()

    private fun waterfallRequests(placementId: String) = backend.received().count { it.headers["x3m-placement-id"] == placementId }

    @Test
    fun anExpiredAdIsDroppedAndReloaded() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("level_end", "main_menu"), emptyMap(), setOf("use_settings_placements_enabled", "ad_reported_expiration_enabled"))
        // The test network's ads expire a second after their load.
        backend.setInstanceParams(mapOf("expiration_time" to "1000"))
        AppHost.start()
        TestCreatives.await { CaldeDexSdk.isInitialized().takeIf { it } }

        val failedShows = TestCreatives.FailedShows()
        val interstitial = Interstitial.create("level_end").apply { setListener(failedShows) }
        val expired = AtomicInteger()
        interstitial.setExpirationListener { expired.incrementAndGet() }
        interstitial.load()
        TestCreatives.await { interstitial.isReady().takeIf { it } }
        TestCreatives.await { expired.get().takeIf { it == 1 } }
        assertFalse(interstitial.isReady())
        interstitial.show(AppHost.controller.get())
        assertEquals(ShowError.NotRequested, TestCreatives.await { failedShows.errors.firstOrNull() })

        // The simplified API's ad loads again once its ad expired.
        CaldeDexAds.interstitial.load("main_menu")
        TestCreatives.await { waterfallRequests("main_menu").takeIf { it >= 2 } }
        assertTrue(TestCreatives.await { CaldeDexAds.interstitial.isReady("main_menu").takeIf { it } })
    }
}
