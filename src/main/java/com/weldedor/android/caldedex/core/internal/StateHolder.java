/*
 * Get and set for a RoundTripMetric; getState may return null, while setState takes a non-null
 * value.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StateHolder {

    @Nullable
    RoundTripMetric getState();

    void setState(@NotNull RoundTripMetric roundTripMetric);
}
