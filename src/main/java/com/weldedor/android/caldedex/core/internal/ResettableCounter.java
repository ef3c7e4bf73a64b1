/*
 * Wraps a Counter, passing count and increment straight through, and resets the attached
 * AdSessionHandler only when the wrapped counter reports a successful reset.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;

public final class ResettableCounter implements Counter {
  @NotNull
  public final AdSessionHandler tracker;

  @NotNull
  public final Counter delegate;

  public ResettableCounter(@NotNull Counter delegate,@NotNull AdSessionHandler tracker) {
    this.tracker = tracker;
    this.delegate = delegate;
  }

  @Override
  public long count() {
    return this.delegate.count();
  }

  @Override
  public void increment() {
    this.delegate.increment();
  }

  @Override
  public boolean reset() {
    boolean resetSuccessful = this.delegate.reset();
    // A failed reset leaves the handler untouched; the delegate's result is returned either way.
    if (resetSuccessful) {
      this.tracker.reset();
    }

    return resetSuccessful;
  }
}
