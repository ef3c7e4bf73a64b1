/*
 * Maps a stream of DataStore Preferences to the string stored under configKey, emitting null when
 * it is absent. Each upstream emission produces one downstream emission, repeats included.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteConfigFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(RemoteConfigFlowCollector(collector))
    }

    class RemoteConfigFlowCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            collector.emit(value[configKey])
        }
    }
}
