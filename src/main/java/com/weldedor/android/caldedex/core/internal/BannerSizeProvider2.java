/*
 * Maps an optional integer to a banner size. The result is never null.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.api.Banner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BannerSizeProvider2 {
   @NotNull
   Banner.Size toBannerSize(@Nullable Integer value);
}
