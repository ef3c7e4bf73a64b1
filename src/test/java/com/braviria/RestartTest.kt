package com.braviria

import com.braviria.backend.BraviriaServer
import com.braviria.internal.BraviriaSdk
import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A new start within the session timeout goes on with the session, and with the remote config kept (less its host). */
@RunWith(RobolectricTestRunner::class)
class RestartTest {
    @Test
    fun sessionAndRemoteConfigAreKeptAcrossARestart() {
        val server = BraviriaServer.start()
        server.setRemoteConfig(JSONObject().put("eventsMaxRetries", 7).put("apiHost", server.host()))
        AppHost.start()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("braviria_prefs", 0)
        AdSdkHost.await { prefs.getString("remote_config", null) }
        val session = (Braviria.instance as BraviriaSdk).sessionManager.session.id

        // The next run's start; this time the ad server sends no config.
        server.setRemoteConfig(null)
        val restarted = BraviriaSdk().apply { config.apiHost = server.host() }
        restarted.initialize(RuntimeEnvironment.getApplication(), "turboteam_braviria")
        AdSdkHost.await { server.received().filter { it.path == "/v1/init" }.takeIf { it.size == 2 } }

        assertTrue(restarted.isInitialized())
        assertEquals(session, restarted.sessionManager.session.id)
        val config = restarted.getDi().appConfig.remoteConfig!!
        assertEquals(7, config.eventsMaxRetries)
        assertNull(config.apiHost)
    }
}
