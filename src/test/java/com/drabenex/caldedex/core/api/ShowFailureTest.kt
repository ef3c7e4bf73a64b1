package com.drabenex.caldedex.core.api

import com.drabenex.caldedex.core.api.entities.ShowError
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A loaded ad whose network fails to show it: the classic API tells the network's error; the
 * simplified API tells it too and loads the placement again.
 */
@RunWith(RobolectricTestRunner::class)
class ShowFailureTest {
    private val backend = AdBackend.start()

    @Test
    fun aFailedShowIsToldAndTheAdReloaded() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("level_end", "main_menu"), emptyMap(), setOf("use_settings_placements_enabled"))
        // The test network fails each show with this error.
        backend.setInstanceParams(mapOf("present_error_code" to "3", "present_error_name" to "show_blocked"))
        AppHost.start()
        TestCreatives.await { CaldeDexSdk.isInitialized().takeIf { it } }
        val expected = ShowError.ShowFailed(3, "show_blocked")

        val failedShows = TestCreatives.FailedShows()
        val interstitial = Interstitial.create("level_end").apply { setListener(failedShows) }
        interstitial.load()
        TestCreatives.await { interstitial.isReady().takeIf { it } }
        interstitial.show(AppHost.controller.get())
        assertEquals(expected, TestCreatives.await { failedShows.errors.firstOrNull() })

        val ads = CaldeDexAds.interstitial
        val heard = TestCreatives.FailedShows()
        ads.addListener(heard)
        ads.load("main_menu")
        TestCreatives.await { ads.isReady("main_menu").takeIf { it } }
        ads.show("main_menu", AppHost.controller.get())
        assertEquals(expected, TestCreatives.await { heard.errors.firstOrNull() })
        // A failed show is definitive: the placement loads again.
        TestCreatives.await { backend.received().count { it.headers["x3m-placement-id"] == "main_menu" }.takeIf { it == 2 } }
    }
}
