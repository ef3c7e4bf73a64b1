/*
 * Holds one TickSource, created eagerly with each instance.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;

public final class BannerAdHolder {
  @NotNull
  public final TickSource storage = new TickSource();
}
