package com.braviria

import com.braviria.backend.BraviriaServer
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The game's start initializes the Braviria SDK at its ad server; a malformed key is refused before. */
@RunWith(RobolectricTestRunner::class)
class InitializeTest {
    @Test
    fun startInitializesAtTheAdServer() {
        val sdk = Braviria.instance
        assertThrows(Exception::class.java) { sdk.initialize(RuntimeEnvironment.getApplication(), "turboteam braviria") }
        assertFalse(sdk.isInitialized())
        BraviriaServer.start().setRemoteConfig(org.json.JSONObject().put("debugRemote", true))

        AppHost.start()

        assertTrue(sdk.isInitialized())
        val init = AdSdkHost.await { BraviriaServer.start().received().firstOrNull { it.path == "/v1/init" } }
        assertEquals("turboteam_braviria", init.body.getString("appKey"))
        // The post-init job's start event, in the session that the init job restored or made.
        val event = AdSdkHost.await { BraviriaServer.start().received().firstOrNull { it.path == "/v1/event" } }
        assertEquals("init", event.body.getJSONObject("params").getString("name"))
        assertEquals(init.body.getString("idSession"), event.body.getString("idSession"))
        // The init answer's remote config is kept for the next start.
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("braviria_prefs", 0)
        AdSdkHost.await { prefs.getString("remote_config", null)?.takeIf { it.contains("debugRemote") } }
    }
}
