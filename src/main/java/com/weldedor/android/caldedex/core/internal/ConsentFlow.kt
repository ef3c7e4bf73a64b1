/*
 * Maps each Preferences snapshot from the upstream flow to the value stored under
 * ConsentRepository.childDirectedKey, emitting null when the key is absent; every collect wraps
 * the caller's collector in a Mapper and delegates to upstream.
 */
package com.weldedor.android.caldedex.core.internal

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConsentFlow(private val upstream: Flow<Preferences>) :
    Flow<Boolean?> {

    private class Mapper(
        private val collector: FlowCollector<Boolean?>,
    ) : FlowCollector<Preferences> {

        override suspend fun emit(value: Preferences) =
            collector.emit(value[ConsentRepository.childDirectedKey])
    }

    override suspend fun collect(collector: FlowCollector<Boolean?>) =
        upstream.collect(Mapper(collector))
}
