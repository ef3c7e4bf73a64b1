/*
 * Stores an immutable pair of int bounds with value semantics, so two ranges are equal exactly
 * when both min and max match.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CacheRange {
    public final int min;
    public final int max;

    public CacheRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof check also rejects null, so equals(null) returns false.
        if (!(o instanceof CacheRange)) {
            return false;
        }
        CacheRange other = (CacheRange) o;
        if (min != other.min) {
            return false;
        }
        return max == other.max;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * min + max, so min 1 and max 2 give 33.
        int result = Integer.hashCode(min) * 31;
        return Integer.hashCode(max) + result;
    }

    @Override
    @NotNull
    public final String toString() {
        // For example, min 1 and max 2 print as Cache(min=1, max=2).
        return "Cache(min=" + min + ", max=" + max + ')';
    }
}
