/*
 * Wraps a Loadable in a no-argument Kotlin function that calls destroy on it and returns Unit, so
 * its destruction can be passed around and run later.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoadableDestroyAction implements Function0<Unit> {
    public final Loadable loadable;
    public LoadableDestroyAction(Loadable loadable) {
        this.loadable = loadable;
    }

    @Override
    public Unit invoke() {
        this.loadable.destroy();
        return Unit.INSTANCE;
    }
}
