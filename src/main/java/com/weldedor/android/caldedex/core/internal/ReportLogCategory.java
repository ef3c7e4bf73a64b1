/*
 * Holds the logging category built from the REPORT label, created once at class initialization.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ReportLogCategory {
  @NotNull
  public static final String reportCategory = Category.constructor_impl("REPORT");
}
