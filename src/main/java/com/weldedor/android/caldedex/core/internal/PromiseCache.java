/*
 * Contract for a cache of ad entries that can be peeked, polled, listed and sized, with listeners
 * told when entries are added, expire or are removed.
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PromiseCache {

    /**
     * All three hooks default to doing nothing, so a listener overrides only the events it needs.
     */
    public interface Listener {
        default void onAdded(@NotNull AdCacheService.AdInstance adInstance) {
        }

        default void onExpired(@NotNull AdCacheService.AdInstance adInstance) {
        }

        default void onRemoved(@NotNull AdCacheService.AdInstance adInstance) {
        }
    }

    void add(@NotNull Listener listener);

    /**
     * Takes an AdCacheService entry, not a Listener, and returns a boolean.
     */
    boolean addListener(@NotNull AdCacheService adCacheService);

    @NotNull
    ArrayList getAll();

    boolean isEmpty();

    @Nullable
    AdCacheService.AdInstance peek();

    /**
     * BannerPromise treats a null return as an empty cache.
     */
    @Nullable
    AdCacheService poll();

    void removeListener(@NotNull Listener listener);

    int size();
}
