/*
 * Reports process-wide lifecycle state from ProcessLifecycleOwner as two lowercase string entries,
 * app visibility and lifecycle status, whatever the requested info level; initialize and close do
 * nothing.
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class LifecycleInfoProvider implements DeviceInfoSource {

    @Override
    public void initialize(@NotNull Application application) {

    }

    @Override
    public void close() {
        // no-op: lifecycle-based source has no dependencies to release
    }

    @NotNull
    @Override
    public Map<String, Object> collect(@NotNull InfoLevel infoLevel) {
        Lifecycle.State currentState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        AppVisibility appVisibility;
        // Only RESUMED counts as foreground, so a started but not resumed process is reported as
        // background.
        appVisibility = currentState.isAtLeast(Lifecycle.State.RESUMED) ? AppVisibility.FOREGROUND : AppVisibility.BACKGROUND;
        LifecycleStatus lifecycleStatus;
        // States are checked from highest down: RESUMED gives resumed, STARTED gives paused,
        // CREATED gives created, and INITIALIZED or DESTROYED give unknown.
        lifecycleStatus = currentState.isAtLeast(Lifecycle.State.RESUMED) ? LifecycleStatus.RESUMED : currentState.isAtLeast(Lifecycle.State.STARTED) ? LifecycleStatus.PAUSED : currentState.isAtLeast(Lifecycle.State.CREATED) ? LifecycleStatus.CREATED : LifecycleStatus.UNKNOWN;
        DeviceInfoKey connectionType = DeviceInfoKey.CONNECTION_TYPE;

        // Values are enum names lowercased, so FOREGROUND is reported as foreground.
        return MapsKt.mapOf(TuplesKt.to(
                LocalizedKeys.lowercase(Locale.US, "LIFECYCLE_APP_VISIBILITY", Locale.US),
                appVisibility.name().toLowerCase(Locale.US)
        ), TuplesKt.to(
                LocalizedKeys.lowercase(Locale.US, "LIFECYCLE_STATUS", Locale.US),
                lifecycleStatus.name().toLowerCase(Locale.US)
        ));
    }
}
