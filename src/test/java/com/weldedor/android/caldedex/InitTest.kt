package com.weldedor.android.caldedex

import com.drabenex.android.caldedex.unityproxy.dto.toInitResultDto
import com.drabenex.caldedex.core.api.CaldeDexSdk
import com.drabenex.caldedex.core.api.entities.InitResult
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.backend.AdBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The game's start initializes the ad SDK, through its Unity bridge, at the ad backend; a second start is refused. */
@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Test
    fun startInitializesWithTheBackendsSession() {
        AppHost.start()

        AdSdkHost.await { CaldeDexSdk.isInitialized().takeIf { it } }
        val logged = AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg.startsWith("ad SDK: ") } }
        assertEquals("ad SDK: " + InitResult.Success("caldedex-session-1").toInitResultDto(), logged.msg)
        assertTrue(AdSdkHost.lastInitRequest().contains("\"app_key\":\"turboteam-android\""))
        // Neither partner starts (the params give no SDK key, or the class is not in the build): each comes back failed.
        val networks = AdSdkHost.await { ShadowLog.getLogsForTag("Game").firstOrNull { it.msg.startsWith("ad networks: ") } }
        assertEquals(2, Regex("isSuccess=false").findAll(networks.msg).count())

        assertEquals(InitResult.Error.ReInit, AdSdkHost.initialize())
        assertEquals(1, AdBackend.start().received().count { it.path.endsWith("/caldedex/init") })
    }
}
