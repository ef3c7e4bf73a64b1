/*
 * Turns a DataStore preferences flow into a flow of one key's value by wrapping the downstream
 * collector instead of chaining operators.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each preferences snapshot to the value stored under the given key.
internal class PreferenceValueFlow<T>(private val upstream: Flow<Preferences>, private val preferenceKey: Preferences.Key<T>) : Flow<T?> {

    /**
     * Each collection starts a new upstream collection, and upstream exceptions and cancellation
     * pass straight through.
     */
    override suspend fun collect(collector: FlowCollector<T?>) {
        upstream.collect(
            PreferenceValueCollector(
                collector,
                preferenceKey,
            ),
        )
    }

    class PreferenceValueCollector<T>(
        collector: FlowCollector<T?>,
        preferenceKey: Preferences.Key<T>,
    ) : FlowCollector<Preferences> {
        private val collector = collector
        private val preferenceKey: Preferences.Key<T> = preferenceKey

        /**
         * Emits null whenever the key is missing from a snapshot. Equal values are emitted again,
         * since nothing filters duplicates.
         */
        override suspend fun emit(value: Preferences) = collector.emit(value[preferenceKey])
    }
}
