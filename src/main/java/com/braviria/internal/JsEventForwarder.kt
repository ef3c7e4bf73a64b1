/*
 * Passes each JsEvent emitted into this collector straight to the handler's onEvent.
 */
package com.braviria.internal

import kotlinx.coroutines.flow.FlowCollector

internal class JsEventForwarder(private val handler: AptEventBridge) : FlowCollector<JsEvent> {
    override suspend fun emit(value: JsEvent) = handler.onEvent(value)
}
