/*
 * Holds a PromiseCache and an AdCacheType and provides selectInstance, which chooses between an
 * instance from the best-instance cache and one delivered by a callback. The cached instance wins
 * whenever it is non-null, and each branch logs which source it used.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BestInstancePromiseFactory {
    @NotNull
    public final PromiseCache callbackSource;

    @NotNull
    public final AdCacheType cacheSource;

    public BestInstancePromiseFactory(@NotNull PromiseCache callbackSource, @NotNull AdCacheType cacheSource) {
        this.callbackSource = callbackSource;
        this.cacheSource = cacheSource;
    }

    /**
     * Prefers the instance from the best instance cache and falls back to the callback value.
     */
    @Nullable
    public static AdCacheService.AdInstance selectInstance(
            @Nullable AdCacheService.AdInstance fromBestInstanceCache,
            @Nullable AdCacheService.AdInstance fromCallback
    ) {
        if (fromBestInstanceCache == null) {
            // The callback value is returned as is, so the result is null when both inputs are
            // null.
            BetterAdTags.log("", () -> getCallbackLogMessage(fromCallback));
            return fromCallback;
        }

        BetterAdTags.debug("", () -> getBestInstanceLogMessage(fromBestInstanceCache));
        return fromBestInstanceCache;
    }

    public static String getCallbackLogMessage(AdCacheService.AdInstance instance) {
        return "create promise from callback value " + instance;
    }

    public static String getBestInstanceLogMessage(AdCacheService.AdInstance instance) {
        return "create promise from best instance cache " + instance;
    }
}
