/*
 * A DataStore edit action that copies the test device flag from the given settings into the
 * preferences under IS_TEST_DEVICE.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveTestDeviceSettings(private val settings: TestDeviceSettings) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[TestDeviceDataStore.IS_TEST_DEVICE] = settings.isTestDevice
    }
}
