/*
 * Holds an ad event tracker's dependencies: a report store, a connectivity provider, a coroutine
 * scope and an impression data source, all fixed at construction.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;

import kotlinx.coroutines.CoroutineScope;

public final class AdsEventsTrackerImpl {
  
  @NotNull
  public final RoomImpressionDataSource eventBus;

  
  @NotNull
  public final CoroutineScope scope;

  
  @NotNull
  public final ReportService store;

  
  @NotNull
  public final ConnectivityProvider connectivity;

  /**
   * Takes the concrete ConnectivityProviderImpl but stores it under the ConnectivityProvider field
   * type.
   */
  public AdsEventsTrackerImpl(@NotNull ReportService store,@NotNull ConnectivityProviderImpl connectivity,@NotNull CoroutineScope scope,@NotNull RoomImpressionDataSource eventBus) {
    this.store = store;
    this.connectivity = connectivity;
    this.scope = scope;
    this.eventBus = eventBus;
  }
}
