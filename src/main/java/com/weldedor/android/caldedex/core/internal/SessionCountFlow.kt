/*
 * Maps each Preferences snapshot from upstream to the Int stored under
 * GlobalStatService.sessionCountKey, emitting null when no count is stored; every collect wraps
 * the caller's collector in a Mapper and delegates to upstream.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionCountFlow(private val upstream: Flow<Preferences>) : Flow<Int?> {

    private class Mapper(
        private val collector: FlowCollector<Int?>,
    ) : FlowCollector<Preferences> {

        override suspend fun emit(value: Preferences) =
            collector.emit(value[GlobalStatService.sessionCountKey])
    }

    override suspend fun collect(collector: FlowCollector<Int?>) =
        upstream.collect(Mapper(collector))
}
