/*
 * An InstanceCache that never hands out instances: popBest always returns null and getAll always
 * returns an empty list. add queues the resolution info of the given configurations, leaving out
 * those whose origin is ALREADY_LOADED. reportDiscardedInstances later drains that queue into
 * Notifier records, each carrying the success eCPM, and passes them to cacheStore. Both add and
 * reportDiscardedInstances do nothing while the instance caching toggle is off.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.CaldeDexToggles;
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cache that never serves instances.
 *
 * <p>Queues the added configurations (except already-loaded ones) and reports them as discarded
 * to the configuration cache store.</p>
 */
public final class DiscardedInstanceCache implements InstanceCache {

    @NotNull
    public final ConfigurationCacheStore cacheStore;
    /**
     * A concurrent queue lets add and the draining in reportDiscardedInstances run on different
     * threads without extra locking.
     */
    @NotNull
    public final ConcurrentLinkedQueue<AdapterRequest> pendingInstances = new ConcurrentLinkedQueue<>();

    public DiscardedInstanceCache(@NotNull ConfigurationCacheStore cacheStore) {
        this.cacheStore = cacheStore;
    }

    @Nullable
    @Override
    public CacheableConfiguration popBest(@NotNull SortKey sortKey) {
        CaldeDexLogger.INSTANCE.debug_brL6HTI(LogTags.INSTANCE, () -> "NeverConfigurationCacheService.popBest");
        return null;
    }

    @Override
    public void reportDiscardedInstances(@Nullable Float successEcpm) {
        CaldeDexLogger.INSTANCE.debug_brL6HTI(LogTags.INSTANCE, () -> "NeverConfigurationCacheService.reportDiscardedInstances");

        // Both early returns leave the queue intact, so queued entries wait for a later report
        // with a non-null eCPM.
        if (!CaldeDexToggles.INSTANCE.isInstanceCachingEnabled$com_weldedor_android_caldedex_core()) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(LogTags.INSTANCE, () -> "Won't report discarded instances, toggle is off.");
            return;
        } else if (successEcpm == null) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(LogTags.INSTANCE, () -> "Won't report discarded instances, success ecpm is null.");
            return;
        }

        ConfigurationCacheStore cacheStore = this.cacheStore;
        // An empty queue still leads to a report call, with an empty list.
        ArrayList<Notifier> discarded = new ArrayList<>();
        // The queue is drained here, so each queued instance is reported once.
        AdapterRequest element;
        while ((element = pendingInstances.poll()) != null) {
            InstanceConfig config = element.config;
            discarded.add(new Notifier(config.instanceId, successEcpm, config.requestParams));
        }
        cacheStore.report(discarded);
    }


    @Override
    public boolean add(@NotNull ArrayList asList) {
        CaldeDexLogger.INSTANCE.debug_brL6HTI(LogTags.INSTANCE, () -> "NeverConfigurationCacheService.add");
        if (!CaldeDexToggles.INSTANCE.isInstanceCachingEnabled$com_weldedor_android_caldedex_core()) {
            CaldeDexLogger.INSTANCE.debug_brL6HTI(LogTags.INSTANCE, () -> "Won't add discarded instances, toggle is off.");
            return false;
        }

        List<AdapterRequest> configs = new ArrayList<>();
        for (Object cacheableConfiguration : asList) {
            configs.add(((CacheableConfiguration) cacheableConfiguration).resolutionInfo);
        }

        List<AdapterRequest> filteredConfigs = new ArrayList<>();
        for (AdapterRequest element : configs) {
            InstanceWaterfallOrigin origin = element.origin;
            // Entries with no origin are kept. For example, of three configs with origins null,
            // ALREADY_LOADED and another status, the first and third are queued.
            if (origin == null || origin.type != LoadStatus.ALREADY_LOADED) {
                filteredConfigs.add(element);
            }
        }

        // addAll reports whether the queue changed, so input that filters down to nothing returns
        // false.
        return pendingInstances.addAll(filteredConfigs);
    }

    @NotNull
    @Override
    public List<CacheInfo> getAll() {
        CaldeDexLogger.INSTANCE.debug_brL6HTI(LogTags.INSTANCE, () -> "NeverConfigurationCacheService.getAll");
        return CollectionsKt.emptyList();
    }
}
