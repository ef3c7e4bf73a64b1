/*
 * Produces a report of per-format cache counts wrapped in a SessionScope. buildSnapshot asks
 * snapshotSource for a metrics snapshot. When there is one, each format's metrics become a
 * CacheStats keyed by the format's string form. When there is none, adapterRegistry is asked for
 * the instances of a fixed list of formats through putAdapterCount. Uptime comes only from the
 * snapshot, so a report built from the registry carries a null uptime.
 */
package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.CaldeDexToggles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

import kotlin.TuplesKt;

/**
 * Builds a {@link SessionScope} with the cache counts of each ad cache type.
 * <p>
 * The counts come from the repository metrics snapshot when one is available, otherwise from
 * the instances held by the adapter registry.
 * </p>
 */
public final class AdapterCountsBuilder {

    @NotNull
    public final AdInstanceFactory adapterRegistry;

    @NotNull
    public final AdRepositoryDebugSource snapshotSource;


    public AdapterCountsBuilder(
            @NotNull AdInstanceFactory adapterRegistry,
            @NotNull AdRepositoryDebugSource snapshotSource
    ) {
        this.adapterRegistry = adapterRegistry;
        this.snapshotSource = snapshotSource;
    }

    /**
     * Builds a snapshot of the current cache counts.
     *
     * @return a populated {@link SessionScope} containing the counts for each cache type.
     */
    @NotNull

    public SessionScope buildSnapshot() {

        // A null snapshot here selects the registry branch and also makes the uptime below null.
        AdRepoMetricsSnapshot metricsSnapshot = snapshotSource.getSnapshot();
        Map<String, CacheStats> cacheCounts;
        if (metricsSnapshot != null) {
            Map<AdCacheType, AdRepoFormatMetricsSnapshot> metrics = metricsSnapshot.metrics;
            ArrayList<Pair<String, CacheStats>> entries = new ArrayList<>(metrics.size());
            for (Map.Entry<AdCacheType, AdRepoFormatMetricsSnapshot> entry : metrics.entrySet()) {
                AdCacheType cacheType = entry.getKey();
                AdRepoFormatMetricsSnapshot cacheMetricsSnapshot = entry.getValue();

                String formatName = cacheType.toString();
                int adapterCount = cacheMetricsSnapshot.cacheCount;

                // On this path CacheStats keeps the whole per-format metrics object; the registry
                // path below stores only a count.
                entries.add(TuplesKt.to(formatName, new CacheStats(adapterCount, cacheMetricsSnapshot)));
            }
            // Every format present in the snapshot gets an entry, even one whose cacheCount is 0;
            // the registry path skips empty formats.
            cacheCounts = MapsKt.toMap(entries);
        } else {
            // The order of the putAdapterCount calls below fixes the key order of this
            // LinkedHashMap.
            LinkedHashMap<String, CacheStats> registeredCounts = new LinkedHashMap<>();
            cacheCounts = registeredCounts;

            putAdapterCount(registeredCounts, AdCacheType.BANNER);
            putAdapterCount(registeredCounts, AdCacheType.MREC);
            putAdapterCount(registeredCounts, AdCacheType.NATIVE);
            putAdapterCount(registeredCounts, AdCacheType.REWARDED);
            putAdapterCount(registeredCounts, AdCacheType.INTERSTITIAL);
            putAdapterCount(registeredCounts, AdCacheType.APP_OPEN);
            putAdapterCount(registeredCounts, AdCacheType.PRELOAD);
            putAdapterCount(registeredCounts, AdCacheType.SOFT_BANNER);

            // ADAPTIVE_BANNER is counted only while this toggle is on; otherwise it has no entry
            // even when instances exist.
            if (CaldeDexToggles.INSTANCE.getAdaptiveBannerEnabled$com_weldedor_android_caldedex_core()) {
                putAdapterCount(registeredCounts, AdCacheType.ADAPTIVE_BANNER);
            }
        }

        Long uptimeMillis = metricsSnapshot != null ? Long.valueOf(metricsSnapshot.uptimeMillis) : null;

        AdRepositoryReport report = new AdRepositoryReport(cacheCounts, uptimeMillis);
        return new SessionScope(report);
    }

    public void putAdapterCount(
            LinkedHashMap<String, CacheStats> map,
            AdCacheType cacheType
    ) {
        // An entry is written only for a non-empty instance list. For example, 3 BANNER instances
        // give the BANNER key with CacheStats(3), while 0 instances leave the map unchanged. If
        // every format is empty, the report holds an empty map.
        int size = adapterRegistry.getInstances(cacheType).size();
        Integer adapterCount = (size > 0) ? (size) : null;
        if (adapterCount != null) {
            int nonNullAdapterCount = adapterCount.intValue();
            map.put(cacheType.toString(), new CacheStats(nonNullAdapterCount));
        }
    }


}
