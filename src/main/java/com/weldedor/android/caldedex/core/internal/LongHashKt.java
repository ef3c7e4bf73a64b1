/*
 * Hash step: (Long.hashCode(j) + i) * i2; combine(5L, 1, 31) = 186.
 */
package com.weldedor.android.caldedex.core.internal;

public final class LongHashKt {
    public static final int combine(long j, int i, int i2) {
        return (Long.hashCode(j) + i) * i2;
    }
}
