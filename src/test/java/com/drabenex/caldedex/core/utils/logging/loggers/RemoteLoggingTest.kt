package com.drabenex.caldedex.core.utils.logging.loggers

import com.evratec.TurboTeam.AppHost
import com.weldedor.android.caldedex.AdSdkHost
import com.weldedor.android.caldedex.backend.AdBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK's logs go to caldedex/logs in batches from the start; a batch whose send fails is sent again. */
@RunWith(RobolectricTestRunner::class)
class RemoteLoggingTest {
    private val backend = AdBackend.start()

    /** The logs batches the server got from the index from on, each as its entries (time and message). */
    private fun batches(from: Int = 0): List<List<Pair<Long, String>>> =
        backend.received().drop(from).filter { it.path.endsWith("/caldedex/logs") }.map { batch ->
            val logs = JSONObject(batch.body).getJSONArray("logs")
            (0 until logs.length()).map { logs.getJSONObject(it).let { entry -> entry.getLong("timestamp") to entry.getString("message") } }
        }

    @Test
    fun logsSentInBatchesAndAFailedBatchQueuedAgain() {
        backend.setApp("turboteam-android", "caldedex-session-1", setOf("interstitial"), emptyMap(),
            setOf("use_settings_placements_enabled", "logger_enabled", "remote_logger_requeue_failed_entries_enabled"))
        // The network fails for the first batches.
        backend.dropLogs(true)
        AppHost.start()
        val failed = AdSdkHost.await { batches().firstOrNull() }
        assertTrue(failed.toString(), failed.size > 1)

        backend.dropLogs(false)
        val from = backend.received().size
        // The failed batch's entries come again in a later batch, which the server takes.
        AdSdkHost.await { batches(from).firstOrNull { it.containsAll(failed) } }
        val request = backend.received().last { it.path.endsWith("/caldedex/logs") }.body
        val app = JSONObject(request).getJSONObject("app")
        assertEquals("turboteam-android", app.getString("app_key"))
        assertEquals("android", JSONObject(request).getJSONObject("device").getString("platform"))
        // The server wants INFO and up: the SDK's DEBUG lines stay on the device.
        assertTrue(backend.received().none { it.path.endsWith("/caldedex/logs") && it.body.contains("\"level\":\"DEBUG\"") })
    }
}
