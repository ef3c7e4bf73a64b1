package bridge

import app.cash.zipline.internal.bridge.OutboundCallHandler

// Tracks outbound call handlers so they can all be closed together; no handler may be added once closed.
internal class CallHandlerRegistry : AutoCloseable{

  private var closed = false
  private val callHandlers: MutableSet<OutboundCallHandler> = mutableSetOf()

  fun register(callHandler: OutboundCallHandler) {
    // Registering after close throws IllegalStateException, since the handler would never be
    // closed.
    check(!closed)
    callHandlers.add(callHandler)
  }

  fun unregister(callHandler: OutboundCallHandler) {
    callHandlers.remove(callHandler)
  }

  override fun close() {
    // Closing twice does nothing.
    if (closed) return
    closed = true

    // Copy and clear before closing, so the set is not iterated while handlers are closed.
    val callHandlersToClose = callHandlers.toTypedArray()
    callHandlers.clear()
    for (callHandler in callHandlersToClose) {
      callHandler.o().close()
    }
  }
}
