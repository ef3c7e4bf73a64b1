package com.braviria.internal;

public final class AdFlags {
    public static final AdFlags FLAG_A = new AdFlags(2);
    public static final AdFlags FLAG_B = new AdFlags(4);
    public static final AdFlags FLAG_C = new AdFlags(8);
    public static final AdFlags FLAG_D = new AdFlags(16);
    public final int bits;

    public AdFlags(int i10) {
        this.bits = i10;
    }

    // Flags are equal when they share at least one bit.
    @Override
    public final boolean equals(Object obj) {
        // Example: AdFlags(6) equals FLAG_A and FLAG_4, since 6 & 2 and 6 & 4 are nonzero. It does
        // not equal FLAG_8.
        if ((obj instanceof AdFlags) && (this.bits & ((AdFlags) obj).bits) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return 0;
    }
}
