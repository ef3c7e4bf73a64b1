/*
 * Wraps each collected AdEvent in an ErrorAction for the listener; a non-ErrorEvent value throws
 * ClassCastException.
 */
package com.braviria.internal

import kotlinx.coroutines.flow.FlowCollector

class ErrorEventCollector(
    val listener: AdEventHandler
) : FlowCollector<AdEvent> {

    override suspend fun emit(value: AdEvent) {
        listener.dispatch(ErrorAction(value as ErrorEvent))
    }
}
