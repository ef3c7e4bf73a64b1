/*
 * Starts the app against an init answer that names IronSource as a partner, then reads the game's
 * logged ad networks line for IronSource's failed start.
 */
package com.drabenex.caldedex.mediation.ironsource

import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The ironSource partner of the init answer without its app key: its start is reported failed in the mediation result. */
@RunWith(RobolectricTestRunner::class)
class IronSourceStartFailureTest {
    @Test
    fun startWithoutAnAppKeyIsReportedFailed() {
        // Only the partner's name and class reach the answer, and no setPartnerParams call
        // follows, so the adapter gets no app key.
        AdBackend.start().setApp("turboteam-android", "caldedex-session-1", setOf("interstitial"),
            mapOf("IronSource" to "com.drabenex.caldedex.mediation.ironsource.CaldeDexIronSourceMediationNetwork"), emptySet())
        AppHost.start()
        // Idles the main looper and polls every 50 ms until the game logs this line, failing after
        // 60 seconds.
        val networks = AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg.startsWith("ad networks: ") } }.msg
        // The logged line is the assertion's message, so a failure shows every network's result.
        assertTrue(networks, networks.contains("NetworkInitResultDto(isSuccess=false, name=IronSource, error=InstanceErrorDto("))
    }
}
