/*
 * Wraps a flow of DataStore preferences so that collectors receive only the string stored under
 * one key, computed fresh on each upstream emission.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted [Preferences] of [upstream] to the string value stored under [key].
 */
class DataStoreKeyFlow(private val upstream: Flow<*>, private val key: String) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(PreferenceKeyCollector(collector, key))
    }

    class PreferenceKeyCollector<T>(
        private val downstream: FlowCollector<Any?>,
        private val key: String,
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            // Each value is cast to Preferences, so a non-Preferences emission throws
            // ClassCastException. An absent key emits null.
            downstream.emit((value as Preferences).get(stringPreferencesKey(key)))
        }
    }
}
