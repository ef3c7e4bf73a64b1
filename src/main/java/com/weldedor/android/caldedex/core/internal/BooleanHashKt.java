/*
 * Hash step: (Boolean.hashCode(z) + i) * i2; combine(true, 0, 31) = 38161.
 */
package com.weldedor.android.caldedex.core.internal;

public final class BooleanHashKt {
    public static final int combine(boolean z, int i, int i2) {
        return (Boolean.hashCode(z) + i) * i2;
    }
}
