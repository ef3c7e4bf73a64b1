/*
 * Holds the shared DI component; the field is volatile so a write made on one thread is visible to
 * other threads.
 */
package com.braviria.internal;

public final class AdsInstanceHolder {

    public static volatile AppDiComponent component;

    public static final AdsInstanceHolder INSTANCE = new AdsInstanceHolder();
}
