/*
 * Math.rint rounds ties to even, so 0.125 gives 0.12, not 0.13.
 */
package com.weldedor.android.caldedex.core.internal;

public final class DoubleRounding {
    public static final double roundToTwoDecimals(double d) {
        return Math.rint(d * 100.0d) / 100.0d;
    }
}
