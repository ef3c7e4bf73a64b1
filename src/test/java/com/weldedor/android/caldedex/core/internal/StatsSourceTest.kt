package com.weldedor.android.caldedex.core.internal

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The network stats' local store: a placement's eCPM histogram over the stats window's history, the results past its maximum history trimmed at a new session. */
@RunWith(RobolectricTestRunner::class)
class StatsSourceTest {
    @Test
    fun histogramKeepsTheWindowsResultsAndANewSessionTrimsTheOldOnes() = runBlocking {
        ServiceLocator.start(RuntimeEnvironment.getApplication())
        val store = ServiceLocator.statsSource.value
        val now = System.currentTimeMillis()
        fun result(ecpm: Float, hoursAgo: Long) = StatsEntry(0, "interstitial", "interstitial", "AppLovin", 1, ecpm, 300, now - hoursAgo * 3_600_000)
        // The stats window: a day's history, a week at most.
        store.dao.addResult(result(4f, 200))
        store.dao.addResult(result(2f, 30))
        store.dao.addResult(result(5f, 2))
        store.dao.addResult(result(7f, 1))

        assertEquals(mapOf("hist_cpm_last" to 7f, "hist_impression_count" to 2), store.getHistogram("interstitial"))
        assertEquals(now - 3_600_000, store.dao.getTimestampLastCall("interstitial"))

        store.sessionChanged()
        var kept = emptyList<Float>()
        for (attempt in 1..100) {
            kept = store.dao.getLastResults("interstitial", 10).map { it.ecpm }
            if (kept.size < 4) break
            delay(50)
        }
        assertEquals(listOf(7f, 5f, 2f), kept)
    }
}
