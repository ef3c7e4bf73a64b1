/*
 * Maps a DataStore Preferences flow to the value stored under ChildDirectedKey.childDirectedKey.
 * Each collect wraps the downstream collector, so every upstream snapshot yields one emission, and
 * it is null when the key is absent.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PreferenceFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(PreferenceFlowCollector(collector))
    }

    class PreferenceFlowCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
        override suspend fun emit(value: Preferences) {
            downstream.emit(value[ChildDirectedKey.childDirectedKey])
        }
    }
}
