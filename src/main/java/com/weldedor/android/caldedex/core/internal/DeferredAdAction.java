/*
 * Adapts an AdActionListener to StartStopListener by capturing a placement, request id and ad type
 * at construction and forwarding them on each start or stop.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType;

import org.jetbrains.annotations.NotNull;

public final class DeferredAdAction implements StartStopListener {
  @NotNull
  public final AdActionListener callback;

  @NotNull
  public final AdType adType;

  @NotNull
  public final String requestId;

  @NotNull
  public final String placementId;

  public DeferredAdAction(@NotNull String placementId,@NotNull String requestId,@NotNull AdType adType,@NotNull AdActionListener callback) {
    this.placementId = placementId;
    this.requestId = requestId;
    this.adType = adType;
    this.callback = callback;
  }

  @Override
  public void start() {
    this.callback.onStart(this.placementId, this.requestId, this.adType);
  }

  @Override
  public void stop() {
    // Only the placement id is forwarded on stop; request id and ad type are used by start alone.
    this.callback.onStop(this.placementId);
  }
}
