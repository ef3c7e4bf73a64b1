/*
 * Maps each preferences snapshot from upstream to its test-device flag, emitting null when the key
 * is absent, with no filtering or deduplication of repeated values.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedPreferencesFlow2(private val upstream: Flow<Preferences>) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(PreferencesMapCollector(collector))
    }

    private class PreferencesMapCollector(private val collector: FlowCollector<Boolean?>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(value[TestDeviceDataStore.IS_TEST_DEVICE])
        }
    }
}
