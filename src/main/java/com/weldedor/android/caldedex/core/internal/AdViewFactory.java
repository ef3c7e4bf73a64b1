/*
 * Builds a waterfall resolver for one placement and ad unit, with an optional banner size.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.api.Banner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdViewFactory {
   @NotNull
   ResolveWaterfall create(@NotNull String placementId, @NotNull String adUnitId, @NotNull NotifierService notifier, @Nullable Banner.Size size, @NotNull AdCacheType type);
}
