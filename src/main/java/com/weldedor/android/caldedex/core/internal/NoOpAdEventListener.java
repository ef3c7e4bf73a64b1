package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared do-nothing handler. Every callback is ignored, getState returns NoOpRequestTimer.INSTANCE
 * and getSession returns null. Use INSTANCE.
 */
public final class NoOpAdEventListener implements AdSessionHandler {
   @NotNull
   public static final NoOpAdEventListener INSTANCE;

   static {
      INSTANCE = new NoOpAdEventListener();
   }

   @Override
   @NotNull
   public final RequestTimer getState() {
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
   public final void onRequestConfig(@NotNull final AdRequestConfig config) {
   }

   @Override
   @Nullable
   public final AdRepoFormatMetricsSnapshot getSession() {
      return null;
   }

   @Override
   public final void onInstance(@NotNull final AdInstanceModels.AdInstance adInstance) {
   }

   @Override
   public final void onInstanceResult(@NotNull final AdInstanceModels.AdInstance adInstance, @NotNull final InstanceState result) {
   }

   @Override
   public final void onMessage(@NotNull final String message) {
   }

   @Override
   public final void onMessageError(@NotNull final String message, @NotNull final LoadError error) {
   }
}
