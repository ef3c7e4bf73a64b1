/*
 * Holds the logging category built from the POSTBID label, created once at class initialization.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class PostBidLogCategory {
  @NotNull
  public static final String postBidCategory = Category.constructor_impl("POSTBID");
}
