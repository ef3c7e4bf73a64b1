/*
 * Declares the lifecycle calls made on a Loadable: prepare it, prepare it together with a load
 * result and an expiration callback, or release it.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface AdapterLifecycle {
    void prepare(@NotNull Loadable loadable);

    /**
     * The callback takes an AdapterExpirationInfo and returns Unit; when it is called is up to the
     * implementation.
     */
    void prepareWithExpiration(@NotNull Loadable loadable, @NotNull InternalLoadResult impressionInfo, @NotNull Function1<? super AdapterExpirationInfo, Unit> function1);

    void release(@NotNull Loadable loadable);
}
