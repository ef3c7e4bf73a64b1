/*
 * Supplies a single elapsed-time value as a long.
 */
package com.weldedor.android.caldedex.core.internal;

public interface DurationSource {
  long getElapsedTime();
}
