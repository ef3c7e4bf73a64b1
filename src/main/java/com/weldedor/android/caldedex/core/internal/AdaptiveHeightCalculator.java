/*
 * Returns an adaptive height for a width, bounded by an optional maximum height, or null.
 */
package com.weldedor.android.caldedex.core.internal;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdaptiveHeightCalculator {
   @Nullable
   Integer calculateAdaptiveHeight(@NotNull Context context, int width, @Nullable Integer maxHeight);
}
