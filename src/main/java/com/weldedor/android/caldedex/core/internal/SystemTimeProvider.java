/*
 * Clock2 backed by wall-clock milliseconds since the Unix epoch, which jump when the device clock
 * is changed.
 */
package com.weldedor.android.caldedex.core.internal;

public final class SystemTimeProvider implements Clock2 {
    @Override // com.weldedor.android.caldedex.core.internal.Clock2
    public final long now() {
        return System.currentTimeMillis();
    }
}
