/*
 * Keeps the latest fallback configuration in one volatile field: save overwrites it, and get
 * returns it, both completing without suspending.
 */
package com.weldedor.android.caldedex.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In-memory implementation, with no persistent caching of the configuration.
 */
public final class InMemoryCdnFallbackCache implements CdnFallbackCache {
    /**
     * This is null until the first save, and volatile makes a value saved on one thread visible to
     * get on another.
     */
    @Nullable
    public volatile CdnFallbackConfiguration configuration;

    @Override
    @Nullable
    public final Object save(@NotNull CdnFallbackConfiguration value, @NotNull Continuation<? super Unit> continuation) {
        configuration = value;
        return Unit.INSTANCE;
    }

    @Override
    @Nullable
    public final Object get(@NotNull Continuation<? super CdnFallbackConfiguration> continuation) {
        // It returns null if save has not yet been called.
        return configuration;
    }
}
