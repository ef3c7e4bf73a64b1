/*
 * Shared AdSessionHandler that ignores every call. Use it where session tracking is off but a
 * non-null handler is needed.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NoOpAdEventListener implements AdSessionHandler {
   @NotNull
   public static final NoOpAdEventListener INSTANCE;

   static {
      INSTANCE = new NoOpAdEventListener();
   }

   @Override
   @NotNull
   public final RequestTimer getState() {
      // Returns a no-op timer instead of null, so callers can use the state without a null check.
      return NoOpRequestTimer.INSTANCE;
   }

   @Override
   public final void start() {
   }

   @Override
   public final void stop() {
   }

   @Override
   public final void setDuration(long duration) {
   }

   @Override
   public final void reset() {
   }

   @Override
   public final void setConfig(@NotNull final AdRequestConfig config) {
   }

   @Override
   @Nullable
   public final AdRepoFormatMetricsSnapshot getSession() {
      // No metrics are ever collected, so there is no session snapshot to return.
      return null;
   }

   @Override
   public final void setInstance(@NotNull final AdCacheService.AdInstance adInstance) {
   }

   @Override
   public final void onEvent(@NotNull final AdCacheService.AdInstance adInstance, @NotNull final ResultKind result) {
   }

   @Override
   public final void setTag(@NotNull final String message) {
   }

   @Override
   public final void record(@NotNull final String message, @NotNull final PlacementStatus error) {
   }
}
