package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.CaldeDexToggles;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

import org.jetbrains.annotations.NotNull;

/**
 * OkHttp EventListener that records call failures to the underlying CircuitBreaker.
 * Note: callFailed() is invoked only when an exception is thrown by the Call... (not for HTTP error status codes).
 */
public final class CircuitBreakerEventListener extends EventListener {
  @NotNull
  public final CircuitBreaker delegate;

  public CircuitBreakerEventListener(@NotNull CircuitBreaker delegate) {
    this.delegate = delegate;
  }

  @Override
  public void callFailed(@NotNull Call call,@NotNull IOException ioe) {
    // With the global toggle off, failures are never recorded, so the breaker cannot trip from
    // these calls.
    if (!CaldeDexToggles.INSTANCE.isGlobalCircuitBreakerEnabled$com_weldedor_android_caldedex_core()) {
      return;
    }
    CircuitBreaker circuitBreaker = this.delegate;
    // Each IOException raised by a call counts as one failure; HTTP error responses do not reach
    // this method.
    circuitBreaker.recordFailure(ioe);
  }
}
