/*
 * Collects metrics for one cache type over one session and builds an AdRepoFormatMetricsSnapshot
 * on demand. Nothing is counted until setConfig has run once; that call fixes the config and the
 * start time, and every other handler does nothing before it. Each handler takes the shared lock
 * and first credits the elapsed time to the hidden, visible and foreground totals through
 * accumulateTime, under the state that held during that time. Only then does it change counters,
 * per-placement KeyStats, the per-key queue of request start times or the list of cached instance
 * records. getSession reads all of this and adds the still-open interval without storing it, and
 * ActiveRequest handles from getState report into the same lock-guarded counters.
 */
package com.weldedor.android.caldedex.core.internal

import java.util.ArrayDeque

internal class AdMetricsCollector(private val owner: AdCacheType, private val clock: Clock) : AdSessionHandler {

    /**
     * Per-placement counters filled by setTag, record and setInstance. toSnapshot reports a null
     * average when there are no samples; otherwise, for example, a latencySum of 600 over 3
     * samples gives 200.0 ms.
     */
    class KeyStats {
        var requestCount: Long = 0
        var successCount: Long = 0
        var errorCount: Long = 0
        var timeoutCount: Long = 0
        var latencySum: Long = 0
        var latencySamples: Long = 0
        var maxLatency: Long? = null
        var valueSum: Double = 0.0
        var valueSamples: Long = 0
        var minValue: Double? = null
        var maxValue: Double? = null

        fun toSnapshot() = PlacementMetrics(
            attempts = requestCount,
            fills = successCount,
            noFills = errorCount,
            failures = timeoutCount,
            loadLatencyAverageMillis = if (latencySamples > 0) latencySum.toDouble() / latencySamples else null,
            loadLatencyMaxMillis = maxLatency,
            ecpmAddedAverage = if (valueSamples > 0) valueSum / valueSamples else null,
            ecpmAddedMin = minValue,
            ecpmAddedMax = maxValue
        )
    }

    /**
     * Guards every field below, including updates that arrive through ActiveRequest handles.
     */
    private val lock = Any()

    private var started: Boolean = false
    /**
     * The config from the first setConfig call, read by getSession for the configuration section.
     */
    private var snapshot: AdRequestConfig? = null
    private var startTime: Long = 0
    /**
     * accumulateTime credits time from this point to now and then moves it forward, so each
     * interval is counted once.
     */
    private var lastUpdateTime: Long = 0
    private var activeCount: Int = 0
    private var firstLoadTime: Long? = null
    /**
     * Set when the cache becomes empty after having held an instance; null while instances are
     * held or before the first one arrives.
     */
    private var idleSince: Long? = null
    private var idleCycles: Long = 0
    private var idleTime: Long = 0
    private var maxIdleTime: Long = 0
    private var hiddenTime: Long = 0
    private var visible: Boolean = false
    private var visibleTime: Long = 0
    private var foregroundTime: Long = 0
    private var maxDelay: Long? = null
    /**
     * End of the delay window set by setDuration; null means no window is pending.
     */
    private var nextAllowedTime: Long? = null
    private var shownCount: Long = 0
    private var resetCount: Long = 0
    private var sampleCount: Long = 0
    private var fillCount: Long = 0
    private var failedCount: Long = 0
    private var expiredCount: Long = 0
    /**
     * Sums instance ecpm values rather than times; getSession divides it by sampleCount for the
     * added-ecpm average.
     */
    private var latencySum: Double = 0.0
    private var minValue: Double? = null
    private var maxValue: Double? = null
    /**
     * Number of setTag calls not yet answered by record; it never goes below zero.
     */
    private var pendingStarts: Int = 0
    private var startCount: Long = 0
    private var successCount: Long = 0
    private var errorCount: Long = 0
    private var cancelCount: Long = 0
    private var createCount: Long = 0
    private var pendingCount: Long = 0
    private var unmatchedCount: Long = 0
    private var totalWaitTime: Long = 0
    private var completedCount: Long = 0
    private var maxWaitTime: Long? = null
    private var valueSum: Double = 0.0
    private var valueCount: Long = 0
    private var tickCount: Long = 0
    private val statsByKey: MutableMap<String, KeyStats> = mutableMapOf()
    /**
     * Per-key queue of setTag timestamps; record takes the oldest, so overlapping requests for one
     * key are matched first in, first out.
     */
    private val startTimesByKey: MutableMap<String, ArrayDeque<Long>> = mutableMapOf()
    private val openHandles: MutableSet<ActiveRequest> = mutableSetOf()
    private val records: MutableList<InstanceMetrics> = mutableListOf()

    override fun setConfig(request: AdRequestConfig) {
        synchronized(lock) {
            // started is never cleared, so only the first call takes effect and later calls cannot
            // move the start time or replace the config.
            if (!started) {
                val currentTime = clock.now()
                started = true
                snapshot = request
                startTime = currentTime
                lastUpdateTime = currentTime
            }
        }
    }

    override fun start() {
        synchronized(lock) {
            if (started) {
                // Time up to now is credited while the old visible flag still holds; clearing the
                // flag first would file that interval under the wrong state.
                accumulateTime(clock.now())
                visible = false
            }
        }
    }

    override fun setInstance(instance: AdCacheService.AdInstance) {
        synchronized(lock) {
            if (started) {
                val currentTime = clock.now()
                accumulateTime(currentTime)
                if (firstLoadTime == null) firstLoadTime = currentTime
                // An instance that arrives while the cache is empty closes the open empty episode.
                // For example, empty since 2000 and filled at 2600 adds 600 ms to idleTime and may
                // raise maxIdleTime.
                if (activeCount == 0) {
                    idleSince?.let {
                        val dur = maxOf(0, currentTime - it)
                        idleTime += dur
                        maxIdleTime = maxOf(maxIdleTime, dur)
                        idleSince = null
                    }
                }
                activeCount++

                val ecpm = instance.ecpm.toDouble()
                // The global ecpm figures here and the per-key figures below both take every added
                // instance.
                sampleCount++
                latencySum += ecpm
                maxValue = maxOf(maxValue ?: ecpm, ecpm)
                minValue = minOf(minValue ?: ecpm, ecpm)

                // Kept until onEvent removes it through removeRecord; getSession reports a copy of
                // whatever is still present.
                records.add(
                    InstanceMetrics(
                        id = instance.requestId,
                        partner = instance.partner,
                        ecpm = ecpm,
                        placement = instance.key
                    )
                )

                val stats = statsFor(instance.key)
                stats.valueSum += ecpm
                stats.valueSamples++
                stats.minValue = minOf(stats.minValue ?: ecpm, ecpm)
                stats.maxValue = maxOf(stats.maxValue ?: ecpm, ecpm)
            }
        }
    }

    override fun onEvent(instance: AdCacheService.AdInstance, kind: ResultKind) {
        synchronized(lock) {
            if (started) {
                val currentTime = clock.now()
                accumulateTime(currentTime)
                val wasActive = activeCount > 0
                // Clamped at zero, so an event without a matching setInstance cannot make the
                // count negative.
                activeCount = maxOf(0, activeCount - 1)
                // An empty episode starts only on a change from non-empty to empty, so further
                // events on an already empty cache do not raise idleCycles.
                if (wasActive && activeCount == 0 && firstLoadTime != null) {
                    idleSince = currentTime
                    idleCycles++
                }

                val amount = instance.ecpm.toDouble()
                removeRecord(instance)

                // Expired and Failed instances feed the lost-ecpm average; Fill only raises its
                // count.
                when (kind) {
                    ResultKind.Expired -> {
                        expiredCount++
                        valueSum += amount
                        valueCount++
                    }

                    ResultKind.Fill -> fillCount++
                    ResultKind.Failed -> {
                        failedCount++
                        valueSum += amount
                        valueCount++
                    }
                }
            }
        }
    }

    override fun setTag(key: String) {
        synchronized(lock) {
            if (started) {
                val currentTime = clock.now()
                accumulateTime(currentTime)
                // While a request is pending, accumulateTime does not count time as hidden.
                pendingStarts++
                startTimesByKey.getOrPut(key) { ArrayDeque() }.addLast(currentTime)
                startCount++
                statsFor(key).requestCount++
            }
        }
    }

    override fun record(key: String, outcome: PlacementStatus) {
        synchronized(lock) {
            if (started) {
                val currentTime = clock.now()
                accumulateTime(currentTime)
                pendingStarts = maxOf(0, pendingStarts - 1)
                // Latency is sampled only when a start time is queued for this key. For example,
                // setTag at 1000 and record at 1250 adds 250 ms. The outcome below is counted
                // either way.
                startTimesByKey[key]?.let { queue ->
                    queue.pollFirst()?.let { startedAt ->
                        val lat = maxOf(0, currentTime - startedAt)
                        statsFor(key).apply {
                            latencySum += lat
                            latencySamples++
                            maxLatency = maxOf(maxLatency ?: lat, lat)
                        }
                    }
                }
                // Inside apply, bare names resolve to KeyStats first. timeoutCount, errorCount and
                // successCount are per key, cancelCount exists only on the collector, and the
                // collector's errorCount and successCount need the this@AdMetricsCollector
                // qualifier.
                statsFor(key).apply {
                    when (outcome) {
                        PlacementStatus.FAILURE -> {
                            cancelCount++
                            timeoutCount++
                        }

                        PlacementStatus.NO_FILL -> {
                            this@AdMetricsCollector.errorCount++
                            errorCount++
                        }

                        PlacementStatus.FILLED -> {
                            this@AdMetricsCollector.successCount++
                            successCount++
                        }
                    }
                }
            }
        }
    }

    override fun stop() {
        synchronized(lock) {
            if (started) {
                // Only a counter changes here; no elapsed time is credited.
                tickCount++
            }
        }
    }

    override fun reset() {
        synchronized(lock) {
            if (started) {
                accumulateTime(clock.now())
                visible = false
                // Clearing the window makes the next setDuration count as a new activation.
                nextAllowedTime = null
                resetCount++
            }
        }
    }

    override fun setDuration(duration: Long) {
        synchronized(lock) {
            if (started) {
                val currentTime = clock.now()
                accumulateTime(currentTime)
                // Negative durations are treated as zero.
                val safe = maxOf(0, duration)
                // Only a call made with no pending window, or after the window has ended, counts
                // as an activation and can raise maxDelay. For example, with a window ending at
                // 5000, a call at 4000 with 3000 is not counted but still moves the end to 7000.
                if (nextAllowedTime == null || currentTime >= nextAllowedTime!!) {
                    shownCount++
                    maxDelay = maxOf(maxDelay ?: safe, safe)
                }
                nextAllowedTime = currentTime + safe
                visible = true
            }
        }
    }

    /**
     * Before setConfig, the shared NoOpRequestTimer is returned and nothing is counted. After it,
     * each call counts one request and returns a handle timed from now.
     */
    override fun getState(): RequestTimer {
        synchronized(lock) {
            return if (started) {
                createCount++
                ActiveRequest(clock.now())
            } else {
                NoOpRequestTimer
            }
        }
    }

    override fun getSession(): AdRepoFormatMetricsSnapshot? {
        synchronized(lock) {
            if (started) {
                val currentTime = clock.now()
                val config = snapshot ?: return null
                // The pending values cover the interval since lastUpdateTime, under the same
                // conditions accumulateTime uses. They are added to the totals in the result but
                // never stored, so reading a snapshot leaves the time totals unchanged.
                val pendingIdle = idleSince?.let { maxOf(0, currentTime - it) } ?: 0L
                val pendingVisible =
                    if (visible) maxOf(0, currentTime - lastUpdateTime) else 0L
                val pendingForeground =
                    if (visible && activeCount == 0) pendingVisible else 0L

                // Matches the hidden-time condition in accumulateTime: filled once, now empty, no
                // pending requests and not visible.
                val pendingHidden = when {
                    firstLoadTime != null && idleSince != null &&
                            activeCount == 0 && pendingStarts == 0 && !visible ->
                        maxOf(0, currentTime - lastUpdateTime)

                    else -> 0L
                }

                return AdRepoFormatMetricsSnapshot(
                    cacheCount = activeCount,
                    configuration = ConfigurationMetrics(
                        minCacheSize = config.cacheRange.min,
                        maxCacheSize = config.cacheRange.max,
                        parallelism = 1,
                        retry = CacheWindow(
                            windowMillis = config.retryPolicy.initialDelayMillis,
                            minSize = config.cacheRange.min,
                            maxSize = config.cacheRange.max,
                        ),
                        placements = config.eagerPlacements.associateTo(LinkedHashMap()) {
                            Pair(
                                it.id,
                                AdRepoPlacementConfigurationDto(
                                    singleLoad = it.showLoadingIndicator,
                                    fillOnClose = it.fillOnCompletion
                                )
                            )
                        },
                        lazyPlacements = config.lazyPlacements.associateTo(LinkedHashMap()) {
                            Pair(
                                it.id,
                                AdRepoPlacementConfigurationDto(
                                    singleLoad = it.showLoadingIndicator,
                                    fillOnClose = it.fillOnCompletion
                                )
                            )
                        }
                    ),
                    cache = InstancesMetrics(records.toList()),
                    starvation = StarvationMetrics(
                        timeToFirstAdMillis = if (firstLoadTime != null) {
                            // Clamped, so a clock that stepped backwards cannot give a negative
                            // time.
                            maxOf(0, firstLoadTime!! - startTime)
                        } else {
                            null
                        },
                        emptyEpisodes = idleCycles,
                        emptyTimeTotalMillis = idleTime + pendingIdle,
                        emptyTimeMaxMillis = if (idleCycles > 0) {
                            maxOf(maxIdleTime, pendingIdle)
                        } else {
                            null
                        },
                        emptyTimeIdleMillis = hiddenTime + pendingHidden
                    ),
                    flow = CacheFlowMetrics(
                        adsAdded = sampleCount,
                        adsUsed = fillCount,
                        adsDiscardedNotReady = 0,
                        adsExpired = expiredCount,
                        adsDropped = failedCount,
                        ecpmAddedAverage = if (sampleCount > 0) latencySum / sampleCount else null,
                        ecpmAddedMax = maxValue,
                        ecpmAddedMin = minValue,
                        ecpmLostAverage = if (valueCount > 0) valueSum / valueCount else null
                    ),
                    waterfall = WaterfallPayload(
                        attempts = startCount,
                        fills = successCount,
                        noFills = errorCount,
                        failures = cancelCount,
                        placements = statsByKey.mapValues { (_, value) -> value.toSnapshot() }
                    ),
                    retry = RetryPayload(
                        activations = shownCount,
                        waitTotal = visibleTime + pendingVisible,
                        waitWhileEmpty = foregroundTime + pendingForeground,
                        delayMax = maxDelay,
                        resets = resetCount
                    ),
                    loadDemand = LoadDemandMetrics(
                        requests = createCount,
                        deferredRequests = pendingCount,
                        pendingRequests = openHandles.size.toLong(),
                        resolutionWaitAverageMillis = if (completedCount > 0) {
                            totalWaitTime.toDouble() / completedCount
                        } else {
                            null
                        },
                        resolutionWaitMaxMillis = maxWaitTime,
                        iafResolutions = unmatchedCount
                    ),
                    showDemand = ShowDemandPayload(emptyAttempts = tickCount)
                )
            }
            // Reached before setConfig, so callers get null rather than empty metrics.
            return null
        }
    }

    // Adds the time elapsed since the last update to the hidden, visible and foreground totals.
    private fun accumulateTime(currentTime: Long) {
        // Clamped, so a clock that steps backwards adds nothing to any total.
        val dur = maxOf(0, currentTime - lastUpdateTime)
        // Hidden time needs the cache to have been filled and then emptied, with no pending
        // requests and nothing visible.
        if (firstLoadTime != null && idleSince != null && activeCount == 0 && pendingStarts == 0 && !visible) {
            hiddenTime += dur
        }
        if (visible) {
            visibleTime += dur
            if (activeCount == 0) foregroundTime += dur
        }
        lastUpdateTime = currentTime
    }

    private fun statsFor(key: String): KeyStats = statsByKey.getOrPut(key) { KeyStats() }

    // Prefers an exact match and falls back to the first record with the same id and key.
    private fun removeRecord(instance: AdCacheService.AdInstance) {
        val id = instance.requestId
        val key = instance.key
        val ecpm = instance.ecpm.toDouble()
        val subNetwork = instance.partner
        val idx = records.indexOfFirst {
            it.id == id && it.placement == key && it.ecpm == ecpm && it.partner == subNetwork
        }.takeIf { it >= 0 } ?: records.indexOfFirst { it.id == id && it.placement == key }
        // When no record matches, the list stays unchanged.
        if (idx >= 0) {
            records.removeAt(idx)
        }
    }

    /**
     * The startTime parameter is this handle's creation time and shadows the collector's
     * startTime.
     */
    inner class ActiveRequest(private val startTime: Long) : RequestTimer {
        private var completed = false
        private var closed = false
        override fun start() {
            synchronized(lock) {
                if (!started || closed || completed) return
                // completed marks the handle as started; a second start, or a start after record,
                // is ignored.
                completed = true
                pendingCount++
                openHandles.add(this)
            }
        }

        override fun record(cacheType: AdCacheType) {
            synchronized(lock) {
                if (!started || closed) return
                // Wait time is measured only for started handles. For example, a handle created at
                // 100 and recorded at 400 adds 300 ms. A handle recorded without a start is only
                // closed.
                if (completed) {
                    openHandles.remove(this)
                    val dur = maxOf(0, clock.now() - startTime)
                    totalWaitTime += dur
                    completedCount++
                    maxWaitTime = maxOf(maxWaitTime ?: dur, dur)
                }
                // A resolution for a cache type other than owner is counted whether or not the
                // handle was started.
                if (cacheType != owner) unmatchedCount++
                closed = true
            }
        }
    }
}
