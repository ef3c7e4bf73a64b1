package com.weldedor.android.caldedex.core.debuggingsuite.healthcheck

import android.view.View
import com.drabenex.caldedex.core.R
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.TestCreatives
import com.weldedor.android.caldedex.backend.AdBackend
import com.weldedor.android.caldedex.core.api.CaldeDexAds
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.repository.HealthCheckIssueSeverity
import com.weldedor.android.caldedex.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * With the health check open on a test device, a new critical issue shows the badge over the game's activity; the
 * game's shows reach the health check's issues too.
 */
@RunWith(RobolectricTestRunner::class)
class HealthCheckBadgeTest {
    private fun badge(): View? = AppHost.controller.get().window.decorView.findViewById(R.id.healthCheckIndicator)

    @Test
    fun badgeAppearsOnANewCriticalIssue() {
        AdBackend.start().setApp(
            "turboteam-android", "caldedex-session-1", setOf("interstitial", "rewarded", "banner"), emptyMap(),
            setOf("health_check_enabled", "health_check_debugging_suite_enabled", "health_check_auto_badge_enabled", "force_test_device"),
        )
        AppHost.start()
        AdSdkHost.await { CaldeDexSdk.isInitialized().takeIf { it } }
        assertNull(badge())

        // The game loads an interstitial with the integration guide's placeholder id.
        CaldeDexAds.interstitial.load("[ANDROID_INTERSTITIAL_ID]")
        val issue = AdSdkHost.await { ServiceLocator.healthCheckRepository.value.getIssues()["invalid_placement_id"] }
        assertEquals(HealthCheckIssueSeverity.CRITICAL, issue.severity)
        assertEquals(View.VISIBLE, AdSdkHost.await { badge()?.takeIf { it.visibility == View.VISIBLE } }.visibility)

        // The game's interstitial, shown through its classic bridge without an ad space, is among the issues too.
        TestCreatives.close(TestCreatives.open())
        val evidence = AdSdkHost.await {
            ServiceLocator.healthCheckRepository.value.getIssues()["ad_spaces"]?.evidence?.firstOrNull { it.info["adType"] == "Interstitial" }
        }
        assertEquals(mapOf("adType" to "Interstitial", "placementId" to "interstitial"), evidence.info)
    }
}
