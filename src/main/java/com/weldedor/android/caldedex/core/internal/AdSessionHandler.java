/*
 * Declares a per-session ad tracker: start, stop and reset control the session, setters attach
 * tag, request config, instance and duration, and record and onEvent feed results in.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles ad sessions lifecycle and data recording.
 */
public interface AdSessionHandler {
  @NotNull
  RequestTimer getState();

  void start();

  void stop();

  void reset();

  /**
   * Nullable, so callers must handle a missing snapshot.
   */
  @Nullable
  AdRepoFormatMetricsSnapshot getSession();

  void record(@NotNull String placementId, @NotNull PlacementStatus status);

  void setTag(@NotNull String placementId);

  void setConfig(@NotNull AdRequestConfig config);

  void setInstance(@NotNull AdCacheService.AdInstance adInstance);

  void setDuration(long durationMs);

  void onEvent(@NotNull AdCacheService.AdInstance adInstance,@NotNull ResultKind eventId);
}
