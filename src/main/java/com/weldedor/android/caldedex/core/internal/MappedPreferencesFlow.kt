/*
 * Turns a Flow of DataStore Preferences into a Flow of one typed value. Each collect wraps the
 * downstream in a PreferencesMapCollector, which reads the
 * SessionConfigRepository.sessionConfigKey entry from every emitted Preferences and forwards it,
 * or null when the key is absent.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedPreferencesFlow<T : Any?>(
    private val upstream: Flow<Preferences>
) : Flow<T?> {
    override suspend fun collect(collector: FlowCollector<T?>) {
        upstream.collect(PreferencesMapCollector(collector))
    }

    class PreferencesMapCollector<T>(
        private val downstream: FlowCollector<T?>,
    ) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            downstream.emit(value[SessionConfigRepository.sessionConfigKey]?.let { it as T })
        }
    }
}
