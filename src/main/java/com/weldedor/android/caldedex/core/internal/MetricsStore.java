/*
 * In-memory metric buckets keyed by name: float and long sample queues, integer counters and
 * timestamps, all held in concurrent maps. The constructor adds this object to the CacheRegistry's
 * listeners. Each sessionChanged then clears the samples and counters, while timestamps carry over
 * from one session to the next.
 */
package com.weldedor.android.caldedex.core.internal;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public final class MetricsStore implements Refreshable {

    @NotNull
    public final ConcurrentHashMap<String, ConcurrentLinkedQueue<Float>> floatSamples;

    @NotNull
    public final ConcurrentHashMap<String, Long> timestamps;

    @NotNull
    public final ConcurrentHashMap<String, ConcurrentLinkedQueue<Long>> longSamples;

    @NotNull
    public final ConcurrentHashMap<String, AtomicInteger> counters;

    @NotNull
    public final CacheRegistry host;

    public MetricsStore(@NotNull CacheRegistry CacheRegistryHost) {
        this.host = CacheRegistryHost;
        this.floatSamples = new ConcurrentHashMap<>();
        this.timestamps = new ConcurrentHashMap<>();
        this.longSamples = new ConcurrentHashMap<>();
        this.counters = new ConcurrentHashMap<>();
        // Registration comes last, after all the maps exist, so a sessionChanged that arrives at
        // once finds them set up.
        CacheRegistryHost.listeners.add(this);
    }

    @Override // com.weldedor.android.caldedex.core.internal.Refreshable
    public final void sessionChanged() {
        this.floatSamples.clear();
        this.longSamples.clear();
        this.counters.clear();
    }
}
