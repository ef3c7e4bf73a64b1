/*
 * Turns an ad repository metrics snapshot into JSON log lines, one group per cache type in the
 * snapshot. Each group starts with an INFO summary line holding configuration, starvation, flow,
 * waterfall, retry and demand figures, with placements and instances nested inside it. It then has
 * one DEBUG line for each placement and one for each cached instance. Every line starts from the
 * same base context (schema version, sequence, cache type key, uptime), and each merged map goes
 * through removeNulls before Gson serializes it. Lines are collected first and written only after
 * the whole group is built.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Logs ad repository metrics snapshots.
 */
internal class CacheSnapshotLogger(
    private val snapshotProvider: () -> AdRepoMetricsSnapshot?,
) {
    /**
     * The scope pairs a SupervisorJob with the context from CoroutineContextProvider, so a failing
     * child coroutine does not cancel the scope or its sibling coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + CoroutineContextProvider().context)
    private var job: Job? = null
    private var lastSequence = 0L
    private val interval: Duration = 30.toDuration(DurationUnit.SECONDS)

    /**
     * Lives in the companion object, so a caller can log any snapshot without an instance or its
     * provider.
     */
    companion object {
        // @JvmStatic lets Java callers invoke logSnapshot as a plain static method on
        // CacheSnapshotLogger.
        @JvmStatic
        fun logSnapshot(
            snapshot: AdRepoMetricsSnapshot,
            sequence: Long,
        ) {
            // Written under key "v" into the base context, so every line of every group carries
            // the same schema version.
            val version = 1
            // Iterates each cache type entry in turn, so a snapshot with an empty metrics map
            // produces no log lines at all.
            snapshot.metrics.forEach { (cacheTypeKey, cacheMetrics) ->
                val placement = cacheTypeKey.toLogPlacement()
                // Shared prefix for every line in this group; each use joins it with the `+`
                // operator, which builds a new map and leaves baseContext itself unchanged between
                // lines.
                val baseContext =
                    mutableMapOf(
                        "v" to version,
                        "snapshot_sequence" to sequence,
                        "ad_cache_type" to placement.key,
                        "uptime_ms" to snapshot.uptimeMillis,
                    )
                // Lines are emitted in the order they are added here: the summary first, then one
                // line per placement, then one line per instance.
                val lines = mutableListOf<AdRepoMetricsLogLine>()

                // Summary line at INFO level. The right-hand map of `+` wins on duplicate keys, so
                // its entries would replace any base context entry with the same name. The merged
                // map is copied into a mutable map so removeNulls can edit it before toJson runs;
                // nullable values such as an absent eCPM average pass through that step.
                lines +=
                    AdRepoMetricsLogLine(
                        category = placement.category,
                        level = LogLevel.INFO,
                        message =
                            snapshotGson.toJson(
                                (
                                    baseContext +
                                        mapOf(
                                            "cache_count" to cacheMetrics.cacheCount,
                                            "config_min" to cacheMetrics.configuration.minCacheSize,
                                            "config_max" to cacheMetrics.configuration.maxCacheSize,
                                            "config_parallelism" to cacheMetrics.configuration.parallelism,
                                            "config_retry_initial_delay_ms" to
                                                cacheMetrics.configuration.retry.initialDelayMs,
                                            "config_retry_base" to cacheMetrics.configuration.retry.base,
                                            "config_retry_limit" to cacheMetrics.configuration.retry.limit,
                                            "starvation_time_to_first_ad_ms" to
                                                cacheMetrics.starvation.timeToFirstAdMillis,
                                            "starvation_empty_episodes" to cacheMetrics.starvation.emptyEpisodes,
                                            "starvation_empty_time_total_ms" to
                                                cacheMetrics.starvation.emptyTimeTotalMillis,
                                            "starvation_empty_time_max_ms" to
                                                cacheMetrics.starvation.emptyTimeMaxMillis,
                                            "starvation_empty_time_idle_ms" to
                                                cacheMetrics.starvation.emptyTimeIdleMillis,
                                            "flow_ads_added" to cacheMetrics.flow.adsAdded,
                                            "flow_ads_used" to cacheMetrics.flow.adsUsed,
                                            "flow_ads_discarded_not_ready" to
                                                cacheMetrics.flow.adsDiscardedNotReady,
                                            "flow_ads_expired" to cacheMetrics.flow.adsExpired,
                                            "flow_ads_dropped" to cacheMetrics.flow.adsDropped,
                                            "flow_ecpm_avg" to cacheMetrics.flow.ecpmAvg?.roundToCents(),
                                            "flow_ecpm_max" to cacheMetrics.flow.ecpmMax?.roundToCents(),
                                            "flow_ecpm_min" to cacheMetrics.flow.ecpmMin?.roundToCents(),
                                            "flow_ecpm_lost_avg" to cacheMetrics.flow.ecpmLostAvg?.roundToCents(),
                                            "waterfall_attempts" to cacheMetrics.waterfall.attempts,
                                            "waterfall_fills" to cacheMetrics.waterfall.fills,
                                            "waterfall_no_fills" to cacheMetrics.waterfall.noFills,
                                            "waterfall_failures" to cacheMetrics.waterfall.failures,
                                            "retry_activations" to cacheMetrics.retry.activations,
                                            "retry_wait_total_ms" to cacheMetrics.retry.waitTotalMs,
                                            "retry_wait_while_empty_ms" to
                                                cacheMetrics.retry.waitWhileEmptyMs,
                                            "retry_delay_max_ms" to cacheMetrics.retry.delayMaxMs,
                                            "retry_resets" to cacheMetrics.retry.resets,
                                            "load_demand_requests" to cacheMetrics.loadDemand.requests,
                                            "load_demand_deferred_requests" to
                                                cacheMetrics.loadDemand.deferredRequests,
                                            "load_demand_pending_requests" to
                                                cacheMetrics.loadDemand.pendingRequests,
                                            "load_demand_resolution_wait_avg_ms" to
                                                cacheMetrics.loadDemand.resolutionWaitAvgMs?.roundToCents(),
                                            "load_demand_resolution_wait_max_ms" to
                                                cacheMetrics.loadDemand.resolutionWaitMaxMs,
                                            "load_demand_iaf_resolutions" to
                                                cacheMetrics.loadDemand.iafResolutions,
                                            "show_demand_empty_attempts" to
                                                cacheMetrics.showDemand.emptyAttempts,
                                            "placements" to
                                                buildMetrics(cacheMetrics.configuration).map {
                                                        (placementKey, placementMetrics) ->
                                                    buildPlacementMetrics(
                                                        cacheMetrics.waterfall,
                                                        placementKey,
                                                        placementMetrics.metrics,
                                                        placementMetrics.lazy,
                                                    )
                                                },
                                            "instances" to
                                                cacheMetrics.cache.instances.map {
                                                    // Each cached instance is nested as a small map of
                                                    // id, partner, rounded eCPM and placement, the same
                                                    // fields the per-instance DEBUG lines below carry.
                                                    mapOf(
                                                        "id" to it.id,
                                                        "partner" to it.partner,
                                                        "ecpm" to it.ecpm.roundToCents(),
                                                        "placement" to it.placement,
                                                    )
                                                },
                                        )
                                ).toMutableMap().also { removeNulls(it) }
                            ),
                    )

                // buildMetrics is called again on the same configuration, so each placement's data
                // shows up twice: nested in the summary and here as its own DEBUG line tagged
                // "entity": "placement". Example: a cache type with 2 placements and 3 instances
                // gives 1 + 2 + 3 = 6 lines.
                lines +=
                    buildMetrics(cacheMetrics.configuration).map { (placementKey, placementMetrics) ->
                        AdRepoMetricsLogLine(
                            category = placement.category,
                            level = LogLevel.DEBUG,
                            message =
                                snapshotGson.toJson(
                                    (
                                        baseContext +
                                            mapOf(
                                                "entity" to "placement",
                                            ) + buildPlacementMetrics(
                                            cacheMetrics.waterfall,
                                            placementKey,
                                            placementMetrics.metrics,
                                            placementMetrics.lazy,
                                        )
                                    ).toMutableMap().also { removeNulls(it) }
                                ),
                        )
                    }

                // One DEBUG line per cached instance, tagged "entity": "instance", with the base
                // context merged in so each line can be tied to its snapshot sequence and cache
                // type.
                lines +=
                    cacheMetrics.cache.instances.map {
                        AdRepoMetricsLogLine(
                            category = placement.category,
                            level = LogLevel.DEBUG,
                            message =
                                snapshotGson.toJson(
                                    (
                                        baseContext +
                                            mapOf("entity" to "instance") + mapOf(
                                            "id" to it.id,
                                            "partner" to it.partner,
                                            "ecpm" to it.ecpm.roundToCents(),
                                            "placement" to it.placement,
                                        )
                                    ).toMutableMap().also { removeNulls(it) }
                                ),
                        )
                    }

                // The lines are copied with toList and then sent one by one, in collection order,
                // to the logger under the cache type's category.
                lines
                    .toList()
                    .forEach {
                        // The level chosen when the line was built decides the call: DEBUG lines
                        // go to CaldeDexLogger.debug and INFO lines to CaldeDexLogger.info, each
                        // passed a lambda that returns the prebuilt JSON message.
                        when (it.level) {
                            LogLevel.DEBUG -> CaldeDexLogger.debug(it.category) { it.message }
                            LogLevel.INFO -> CaldeDexLogger.info(it.category) { it.message }
                        }
                    }
            }
        }
    }
}
