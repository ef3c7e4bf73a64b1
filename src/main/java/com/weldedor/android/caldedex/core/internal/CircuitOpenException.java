/*
 * IOException with the fixed message "Circuit is open" that can carry an optional Integer code.
 */
package com.weldedor.android.caldedex.core.internal;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public final class CircuitOpenException extends IOException {

    /**
     * Null when built with the no-argument constructor or when null is passed.
     */
    @Nullable
    public final Integer code;

    public CircuitOpenException() {
        super("Circuit is open");
        this.code = null;
    }

    public CircuitOpenException(@Nullable Integer num) {
        super("Circuit is open");
        this.code = num;
    }
}
