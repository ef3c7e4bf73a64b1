/*
 * Checks that the behavioral stats service reports every configured time frame, with empty session
 * and purchase reports when no sessions are stored. Two time frames are saved through the session
 * config repository. The update then runs on the IO dispatcher while the test keeps the main
 * looper running, and afterwards the test reads the current stats.
 */
package com.weldedor.android.caldedex.core.internal

import android.os.Looper
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BehavioralStatsServiceTest {
    @Test
    fun eachConfiguredTimeFrameGetsItsReportWithTheMissingSessionsCountedAsZero() {
        ServiceLocator.start(RuntimeEnvironment.getApplication())
        runBlocking {
            // runBlocking makes the config write finish before the service is fetched and updated.
            SessionConfigRepository(ServiceLocator.dataStore.value, Gson())
                .trackClose(SegmentationSessionConfiguration.DEFAULT.copy(reportTimeframesSeconds = listOf(3600, 86400)))
        }
        val service = ServiceLocator.behavioralStatsService.value

        // The time frame jobs run on the main dispatcher, so the main looper is run while they work.
        val update = CoroutineScope(Dispatchers.IO).async { service.update() }
        while (!update.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        // The double bang throws, and so fails the test, if no stats are present after the update.
        val frames = service.currentStats()!!.testFlows
        assertEquals(setOf(3600L, 86400L), frames.keys)
        frames.values.forEach {
            assertEquals(SessionReport(0, 0, 0, emptyMap()), it.sessionReport)
            assertEquals(PurchasesReport(emptyList()), it.purchasesReport)
        }
    }
}
