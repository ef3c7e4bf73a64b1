/*
 * Keeps one boolean test-device flag in a preferences DataStore. register overwrites the flag, and
 * fetchDefault reads it back from the first emitted snapshot.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class TestDeviceDataStore(private val dataStore: SafeDataStore) : ReportSource {

    internal companion object {
        internal val IS_TEST_DEVICE = booleanPreferencesKey("is_test_device")
    }

    override suspend fun fetchDefault(): Boolean {
        // A missing key maps to null, so a device that was never registered reads as false.
        return dataStore.data.map { it[IS_TEST_DEVICE] }.first() ?: false
    }

    /**
     * Writes settings.isTestDevice to the same flag that fetchDefault reads.
     */
    override suspend fun register(settings: TestDeviceSettings) {
        dataStore.edit {
            it[IS_TEST_DEVICE] = settings.isTestDevice
        }
    }
}
