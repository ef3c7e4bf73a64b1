package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Emits the value stored under the reporter's key for each preferences snapshot. */
internal class PreferencesMapFlow(
    private val upstream: Flow<Preferences>,
    private val reporter: NativeCrashReporter,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // One emission per upstream snapshot, unchanged values included; null means the key is
        // absent from that snapshot.
        upstream.collect { preferences ->
            collector.emit(preferences[reporter.reportedCrashesKey])
        }
    }
}
