package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.logging.AdTypeLogger;

import org.jetbrains.annotations.NotNull;

/**
 * Dependencies shared by an ad request. The clock argument is accepted but not stored.
 * @property logger Logger
 * @property repository Repository
 * @property dispatcher Dispatcher
 */
public final class AdRequestContext {
    @NotNull
    public final String name;
    @NotNull
    public final AdTypeLogger logger;
    @NotNull
    public final AdPresenterFactory repository;
    @NotNull
    public final AdLoader dispatcher;

    /**
     * The four kept references are final, so a context never changes them after construction.
     */
    public AdRequestContext(@NotNull String name, @NotNull AdTypeLogger logger, @NotNull AdPresenterFactory repository,
            @NotNull AdLoader dispatcher, @NotNull Clock2 clock) {
        this.name = name;
        this.logger = logger;
        this.repository = repository;
        this.dispatcher = dispatcher;
    }
}
