/*
 * Forwards system memory callbacks to a function supplied by the caller, after storing the level
 * in memoryLevel. register must be called before any callback arrives. onLowMemory reports a fixed
 * level of 80, onTrimMemory passes the system's level through, and configuration changes are
 * ignored.
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class MemoryPressureListener implements ComponentCallbacks2 {

    @NotNull
    public final Application application;

    @NotNull
    public final Function1<Integer, Unit> onPressure;
    /**
     * -1 until the first callback; volatile, so reads on other threads see the latest level.
     */
    public volatile int memoryLevel = -1;

    public MemoryPressureListener(@NotNull Application application, @NotNull Function1<? super Integer, Unit> onPressure) {
        this.application = application;
        this.onPressure = (Function1<Integer, Unit>) onPressure;
    }

    @Override // android.content.ComponentCallbacks
    public final void onConfigurationChanged(@NotNull Configuration newConfig) {
        newConfig.getClass();
    }

    @Override // android.content.ComponentCallbacks
    public final void onLowMemory() {
        // 80 equals ComponentCallbacks2.TRIM_MEMORY_COMPLETE, so onPressure sees low memory and
        // the most severe trim as the same level.
        this.memoryLevel = 80;
        this.onPressure.invoke(80);
    }

    @Override // android.content.ComponentCallbacks2
    public final void onTrimMemory(int i) {
        this.memoryLevel = i;
        this.onPressure.invoke(Integer.valueOf(i));
    }

    public final void register() {
        this.application.registerComponentCallbacks(this);
    }
}
