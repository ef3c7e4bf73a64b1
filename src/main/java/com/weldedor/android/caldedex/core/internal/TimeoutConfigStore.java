/*
 * Keeps one process-wide TimeoutConfig in a static field that setConfig replaces and the endpoint
 * and elapsed-time getters read, so every instance, including the shared one, sees the same value.
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton holder of the current timeout configuration.
 */
public final class TimeoutConfigStore implements TimeoutConfigUpdater, TimeoutEndpointsSource, DurationSource {
  
  @NotNull
  public static final TimeoutConfigStore instance = new TimeoutConfigStore();

  
  /**
   * Static and written without synchronization, so a replaced config is seen by all readers once
   * set.
   */
  @NotNull
  public static TimeoutConfig config;

  @Override
  public void setConfig(@NotNull TimeoutConfig value) {
    config = value;
  }

  @Override
  @NotNull
  public List<TimeoutEndpoint> getEndpoints() {
    return config.endpoints;
  }

  @Override
  public long getElapsedTime() {
    return config.detectorConfig.elapsedTime;
  }

  static {
    // Until setConfig runs, the defaults are no endpoints, a 10-second timeout and a one-day
    // detector elapsed time.
    List<TimeoutEndpoint> emptyList = CollectionsKt.emptyList();
    Duration.Companion duration = Duration.Companion;
    long timeoutMillis = DurationKt.toDuration(10, DurationUnit.SECONDS);
    long elapsedTime = DurationKt.toDuration(1, DurationUnit.DAYS);
    DetectorConfig detectorConfig = new DetectorConfig(elapsedTime, false, null);
    config = new TimeoutConfig(emptyList, timeoutMillis, detectorConfig);
  }
}
