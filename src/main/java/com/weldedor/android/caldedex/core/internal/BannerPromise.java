/*
 * Banner ad controller that takes its Loadable and ImpressionInfo from a PromiseCache when consume
 * is called. Until a consume succeeds, loadable is an EmptyLoadable and placement is the one
 * passed to the constructor. getLoadable and getPlacement only return the current pair, so call
 * consume first to get a cached ad.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable;
import com.drabenex.caldedex.core.utils.logging.Category;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import org.jetbrains.annotations.NotNull;

public final class BannerPromise implements AdController {

    @NotNull
    public final PromiseCache cache;

    @NotNull
    public ImpressionInfo placement;

    @NotNull
    public Loadable loadable = new EmptyLoadable();

    public BannerPromise(@NotNull PromiseCache cache, @NotNull ImpressionInfo placement) {
        // getClass() acts as a null check, so a null placement throws NullPointerException here.
        placement.getClass();
        this.cache = cache;
        this.placement = placement;
    }

    public static final String emptyCacheMessage() {
        return "AdPromiseBanner Cache is empty when consuming";
    }

    @Override // com.weldedor.android.caldedex.core.internal.AdController
    @NotNull
    public final Loadable consume() {
        // poll removes the next entry from the cache; on success that entry is marked consumed and
        // its loadable and placement replace the current ones.
        AdCacheService instance = this.cache.poll();
        if (instance != null) {
            this.loadable = instance.loadable;
            instance.markConsumed();
            this.placement = instance.placement;
        } else {
            CaldeDexLogger caldeDexLogger = CaldeDexLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = BetterAdTags.tag;
            companion.getClass();
            caldeDexLogger.warning_brL6HTI(BetterAdTags.tag, BannerPromise::emptyCacheMessage);
        }
        return this.loadable;
    }

    @Override // com.weldedor.android.caldedex.core.internal.AdController
    @NotNull
    public final Loadable getLoadable() {
        return this.loadable;
    }

    @Override // com.weldedor.android.caldedex.core.internal.AdController
    @NotNull
    public final ImpressionInfo getPlacement() {
        return this.placement;
    }
}
