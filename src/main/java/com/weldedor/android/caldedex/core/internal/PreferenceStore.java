/*
 * Declares a nullable string setter and a boolean lookup keyed by an int.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.Nullable;

public interface PreferenceStore {
  void setStringValue(@Nullable String value);

  @Nullable
  Boolean getBoolean(int key);
}
