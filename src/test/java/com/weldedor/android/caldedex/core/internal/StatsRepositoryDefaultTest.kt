/*
 * Checks how StatsRepositoryDefault builds a placement's network data. The last waterfall result
 * gives the cpm, each result adds an impression, and the network times average into the latency
 * (100 and 300 give 200). The session id comes from the registry's metadata name. A session change
 * sent through the registry's listeners clears everything but that id.
 */
package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsRepositoryDefaultTest {
    @Test
    fun networkDataHoldsLastCpmImpressionsAndAverageLatency() = runBlocking {
        val registry = CacheRegistry().also { it.metadata.name = "session-1" }
        val repository = StatsRepositoryDefault(registry)
        repository.fetchWaterfall(StatsWaterfallResult("placement", "banner", "admob", 1.5f, 100L))
        repository.fetchWaterfall(StatsWaterfallResult("placement", "banner", "meta", 2.5f, 300L))
        repository.saveNetworkTime("placement", 100L)
        repository.saveNetworkTime("placement", 300L)
        repository.removeNetwork("placement")

        val data = repository.fetchNetworkData("placement")!!

        assertEquals(2.5f, data["cpm_last"])
        assertEquals(2, data["impression_count"])
        assertEquals(200L, data["round_trip_latency"])
        assertEquals(1, data["request_count"])
        assertEquals("session-1", data["session_id"])
        // A new session drops the samples and counters, not the session id.
        registry.listeners.forEach { it.sessionChanged() }
        assertEquals(mapOf("session_id" to "session-1"), repository.fetchNetworkData("placement"))
    }
}
