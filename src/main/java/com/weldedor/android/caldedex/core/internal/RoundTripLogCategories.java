/*
 * Holds two logging categories built once at class initialization, one for round-trip events and a
 * separate debug one.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class RoundTripLogCategories {
  @NotNull
  public static final String roundTripCategory = Category.constructor_impl("ROUNDTRIP");

  @NotNull
  public static final String roundTripDebugCategory = Category.constructor_impl("ROUNDTRIP-DEBUG");
}
