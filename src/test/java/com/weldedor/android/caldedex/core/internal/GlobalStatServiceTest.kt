/*
 * GlobalStatService keeps the session count in a DataStore, so a second service built on the same
 * store reads the stored count and adds one. Each service is started before stats are created from
 * it.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlobalStatServiceTest {
    @Test
    fun sessionCountIsKeptAcrossRestarts() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // One DataStore instance is shared by both services, standing in for storage that outlives
        // a restart.
        val dataStore = SafeDataStore(
            PreferenceDataStoreFactory.create { context.preferencesDataStoreFile("global_stats_test") }
        )
        // Builds a fresh service on the shared store and starts it; the result is read only after
        // start returns.
        suspend fun startService() =
            GlobalStatService(SystemTimeProvider(), dataStore, CacheRegistry(), CoroutineDispatchers())
                .also { it.start() }

        // The first start counts 1, assuming the "global_stats_test" file holds no earlier count.
        assertEquals(1, startService().createStats(GlobalStats.Source.APP_EVENT).metrics.sessionCount)
        // A new service, as after a restart, counts on from the stored value.
        assertEquals(2, startService().createStats(GlobalStats.Source.APP_EVENT).metrics.sessionCount)
    }
}
