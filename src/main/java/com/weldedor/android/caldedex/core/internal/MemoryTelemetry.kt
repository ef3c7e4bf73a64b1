/*
 * Reports ad-cache and memory activity as JSON telemetry events, acting as an `AdRepository`.
 * Cache calls, trim-memory callbacks, optional garbage-collection notices for removed ads and
 * optional periodic samples all go through `emitEvent`. `emitEvent` stamps uptime and the last
 * trim level at call time, then queues the event in a bounded channel. A single background
 * coroutine drains the channel in order. For each event it builds a JSON object from the event
 * fields, heap and system memory figures, and cache stats read at send time, then hands the string
 * to `eventSink`. `cacheStatsRegistry` is shared state: configuration and load-request calls write
 * it, and every sent event reads a snapshot of it.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
import android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE
import android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class MemoryTelemetry(
    application: Application,
    dispatchers: CoroutineDispatchers,
    trackGc: Boolean,
    trackSampling: Boolean,
    private val memoryInfoProvider: DeviceMemoryInfo = DeviceMemoryInfo(application),
    private val sessionClock: SessionClock = SessionClock(),
    private val cacheStatsRegistry: CacheStatsRegistry = CacheStatsRegistry(),
    private val eventSink: (String) -> Unit = { message ->
        CaldeDexLogger.info(AdRepository.AD_REPO_MEMORY_TAG) { message }
    },
) : AdRepository {

    // This is handed to `MemorySampleLoop.sampleMemory`, and only when sampling is enabled.
    private val flushIntervalMillis = 60_000L

    // `SupervisorJob` lets the drain coroutine and the sampling coroutine fail independently, so
    // one failing does not cancel the other.
    private val scope = CoroutineScope(dispatchers.backgroundContext.value + SupervisorJob())

    // This keeps only the values fixed at emit time. Heap and cache stats are read later, when the
    // event is sent.
    private data class PendingEvent(
        val eventName: String,
        val uptimeSeconds: Long,
        val lastTrimLevel: Int,
        val fields: Map<String, Any?>,
    )

    // At most 256 events wait. When the buffer is full the oldest is dropped and the send still
    // succeeds, so emitters never block. For example, 300 events queued before any drain lose the
    // first 44.
    private val eventChannel = Channel<PendingEvent>(
        capacity = 256,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    // Each trim callback becomes a TRIM_MEMORY_RECEIVED event. `emitEvent` also reads
    // `lastTrimLevel` from this tracker for every event.
    private val trimLevelTracker = MemoryPressureListener(application) { level ->
        reportTrimMemory(level)
    }

    // When this is null, removed ads are not tracked and AD_REMOVED reports `gc_tracked_count` as
    // -1.
    private val gcTracker = if (trackGc) WeakReferenceCleaner(scope) { metadata -> reportGarbageCollected(metadata) } else null

    init {
        // There is a single consumer, so events are sent in the order they were queued.
        scope.launch { for (event in eventChannel) sendPendingEvent(event) }
        if (trackSampling) {
            scope.launch {
                MemorySampleLoop(
                    ::emitEvent,
                ).sampleMemory(flushIntervalMillis)
            }
        }
        // Registration comes last, after the scope, the channel and its consumer exist, so an
        // early callback has somewhere to go.
        trimLevelTracker.register()
    }

    /**
     * Adds all app-local and system memory metrics to a JSON object.
     * If the snapshot cannot be read, [MemorySnapshot.UNKNOWN] is reported instead.
     */
    private fun JSONObject.addHeapStats() {
        // Any exception from the provider yields the UNKNOWN values, so the event is still sent.
        val memory = runCatching { memoryInfoProvider.getMemorySnapshot() }
            .getOrElse { MemorySnapshot.UNKNOWN }

        // App heap
        put("app_heap_max_mb", memory.appHeapMaxMb)
        put("app_heap_allocated_mb", memory.appHeapAllocatedMb)
        put("app_heap_used_mb", memory.appHeapUsedMb)
        put("app_heap_used_percent", memory.appHeapUsedPercent)

        // Native heap
        put("native_heap_size_mb", memory.nativeHeapSizeMb)
        put("native_heap_allocated_mb", memory.nativeHeapAllocatedMb)

        // System RAM
        put("sys_total_ram_mb", memory.sysTotalRamMb)
        put("sys_avail_ram_mb", memory.sysAvailRamMb)
        put("sys_avail_ram_percent", memory.sysAvailRamPercent)
        put("sys_threshold_mb", memory.sysThresholdMb)
        put("sys_is_low_memory", memory.sysIsLowMemory)
        put("sys_is_low_ram_device", memory.sysIsLowRamDevice)
        put("sys_memory_class_mb", memory.sysMemoryClassMb)
        put("sys_large_memory_class_mb", memory.sysLargeMemoryClassMb)

        // Device classification
        put("device_ram_tier", memory.deviceRamTier)
    }

    override fun reportAdAdded(cacheType: AdCacheType, ad: AdInstance) =
        emitEvent("AD_ADDED", buildAdFields(ad, cacheType))

    override fun reportAdRemoved(cacheType: AdCacheType, ad: AdInstance, info: RemovalInfo, loadable: Loadable?) {
        // The metadata, including the removal uptime, is captured now. A later
        // POST_GARBAGE_COLLECTOR event can then describe an ad that is no longer reachable.
        loadable?.let { gcTracker?.track(it, extractGcMetadata(ad, cacheType, info)) }
        // The removal fields are merged over the common ad fields. -1 marks GC tracking as
        // disabled.
        emitEvent("AD_REMOVED", buildAdFields(ad, cacheType) + mapOf(
            "removal_reason" to info.reason,
            "gc_tracked_count" to (gcTracker?.size ?: -1),
        ))
    }

    override fun reportCacheConfigured(cacheType: AdCacheType, config: AdRequestConfig) {
        // The registry is updated before the event is queued, so the snapshot taken when this
        // event is sent already holds the new limits.
        cacheStatsRegistry.updateConfig(cacheType, config)
        emitEvent("CACHE_CONFIGURED", mapOf(
            "ad_cache_type" to cacheType.toString(),
            "config_eager_placements" to config.eagerPlacements.size,
            "config_lazy_placements" to config.lazyPlacements.size,
            "config_min_cache_size" to config.cacheSize.min,
            "config_max_cache_size" to config.cacheSize.max,
        ))
    }

    override fun onCacheLoadRequested(cacheType: AdCacheType, availableAdsCount: Int, countProvider: () -> Int) {
        // No event is emitted here; the change shows up in the cache stats of later events.
        cacheStatsRegistry.updateLoadRequest(cacheType, countProvider, availableAdsCount)
    }

    override fun reportRepositoryInit(cacheTypes: List<AdCacheType>) =
        emitEvent("REPOSITORY_INIT", mapOf(
            "configured_ad_cache_types" to cacheTypes.joinToString(",") { it.toString() },
            "configured_ad_cache_types_count" to cacheTypes.size,
        ))

    // --- Internal event emission ---

    private fun emitEvent(eventName: String, fields: Map<String, Any?>) {
        // Uptime is taken when the event is emitted, so queueing delay does not shift it.
        val uptimeSeconds = sessionClock.uptimeSeconds()
        eventChannel.trySend(PendingEvent(
            eventName = eventName,
            uptimeSeconds = uptimeSeconds,
            lastTrimLevel = trimLevelTracker.lastTrimLevel,
            fields = fields,
        ))
    }

    private fun sendPendingEvent(event: PendingEvent) {
        // A failure while building or handing off one event is logged at debug level and only that
        // event is lost; the drain loop keeps running.
        runCatching {
            JSONObject().apply {
                put("event_name", event.eventName)
                put("session_uptime_seconds", event.uptimeSeconds)
                put("last_trim_level", event.lastTrimLevel)

                // Trim memory level name
                put("last_trim_level_name", when (event.lastTrimLevel) {
                    -1 -> "NONE"
                    // Levels not listed fall to the else branch; for example, 7 becomes
                    // "UNKNOWN_7".
                    TRIM_MEMORY_RUNNING_MODERATE -> "TRIM_MEMORY_RUNNING_MODERATE"
                    TRIM_MEMORY_RUNNING_LOW -> "TRIM_MEMORY_RUNNING_LOW"
                    TRIM_MEMORY_RUNNING_CRITICAL -> "TRIM_MEMORY_RUNNING_CRITICAL"
                    TRIM_MEMORY_UI_HIDDEN -> "TRIM_MEMORY_UI_HIDDEN"
                    TRIM_MEMORY_BACKGROUND -> "TRIM_MEMORY_BACKGROUND"
                    TRIM_MEMORY_MODERATE -> "TRIM_MEMORY_MODERATE"
                    TRIM_MEMORY_COMPLETE -> "TRIM_MEMORY_COMPLETE"
                    else -> "UNKNOWN_${event.lastTrimLevel}"
                })

                // Event-specific fields
                for ((key, value) in event.fields) {
                    // `JSONObject.put` with a null value removes the key, so `JSONObject.NULL`
                    // keeps the key present with an explicit null.
                    put(key, value ?: JSONObject.NULL)
                }

                // Memory and cache stats are put after the event fields, so they overwrite any
                // event field with the same key.
                addHeapStats()

                addCacheStats()
            }.let { eventSink(it.toString()) }
        }.onFailure { throwable ->
            CaldeDexLogger.debug(AdRepository.AD_REPO_MEMORY_TAG) {
                "Failed to emit memory telemetry event ${event.eventName}: $throwable"
            }
        }
    }

    private fun JSONObject.addCacheStats() {
        var totalAds = 0
        for ((cacheType, stats) in cacheStatsRegistry.snapshot()) {
            // Hyphens become underscores; for example, a cache type "a-b" yields keys such as
            // `cache_a_b_count`.
            val key = cacheType.replace('-', '_')
            put("cache_${key}_count", stats.count)
            put("cache_${key}_min", stats.min)
            put("cache_${key}_max", stats.max)
            put("cache_${key}_state", stats.state.name)
            totalAds += stats.count
        }
        // This is the sum of counts over all snapshot entries, and 0 when the registry is empty.
        put("cache_total_ads_count", totalAds)
    }

    private fun reportGarbageCollected(metadata: WeakReferenceCleaner.GcMetadata) =
        emitEvent("POST_GARBAGE_COLLECTOR", mapOf(
            "ad_id" to metadata.adId,
            "network_name" to metadata.networkName,
            "placement_id" to metadata.placementId,
            "ad_cache_type" to metadata.adCacheType,
            "removal_reason" to metadata.removalReason,
            "removed_at_uptime_seconds" to metadata.removedAtUptimeSeconds,
        ))

    private fun extractGcMetadata(ad: AdInstance, cacheType: AdCacheType, info: RemovalInfo) = WeakReferenceCleaner.GcMetadata(
        adId = ad.instance.information.id,
        networkName = ad.instance.information.name,
        placementId = ad.placement.id,
        adCacheType = cacheType.toString(),
        removalReason = info.reason,
        removedAtUptimeSeconds = sessionClock.uptimeSeconds(),
    )

    // The event adds no fields of its own; its trim fields come from `lastTrimLevel` read in
    // `emitEvent`.
    private fun reportTrimMemory(trimLevel: Int) = emitEvent("TRIM_MEMORY_RECEIVED", emptyMap())

    companion object {
        // These fields are shared by AD_ADDED and AD_REMOVED, which may add more.
        private fun buildAdFields(ad: AdInstance, cacheType: AdCacheType): Map<String, Any?> = mapOf(
            "ad_cache_type" to cacheType.toString(),
            "ad_id" to ad.instance.information.id,
            "network_name" to ad.instance.information.name,
            "placement_id" to ad.placement.id,
            "ecpm" to ad.instance.ecpm,
            "priority" to ad.instance.information.priority,
        )
    }
}
