/*
 * MediationNetworkMappingService saves the mappings it is given into a DataStore through the
 * repository. A second service built on the same store restores them into the global
 * MediationNetworkMappings when it reports an init failure. The cache toggle is on for the test
 * and cleared afterwards.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediationNetworkMappingServiceTest {
    /**
     * Runs after each test so that the mappings cache toggle doesn't carry over into other tests.
     */
    @After
    fun clearToggles() = CaldeDexToggles.setInternalToggles(emptySet())

    @Test
    fun savedMappingsAreUsedAfterAFailedInit() = runBlocking {
        CaldeDexToggles.setInternalToggles(setOf("mediation_name_mappings_cache_enabled"))
        // Both services share this one store, which is how the second service sees what the first
        // one saved.
        val dataStore = SafeDataStore(
            PreferenceDataStoreFactory.create {
                RuntimeEnvironment.getApplication().preferencesDataStoreFile("mappings_test")
            }
        )
        val mappings = mapOf("max" to MediationNetworkMapping("AppLovin MAX", mapOf("admob" to "Google AdMob")))
        MediationNetworkMappingService(MediationNetworkMappingRepository(dataStore, Gson())).initializeMappings(mappings)
        // A later start whose init request fails gets no mappings from the server.
        MediationNetworkMappings.mappings = emptyMap()
        // A new service, as at a later start. Reporting the init failure fills the global mappings
        // from the store.
        MediationNetworkMappingService(MediationNetworkMappingRepository(dataStore, Gson())).reportInitFailure()

        assertEquals(mappings, MediationNetworkMappings.mappings)
    }
}
