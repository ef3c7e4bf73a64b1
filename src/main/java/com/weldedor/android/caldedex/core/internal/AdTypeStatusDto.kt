/*
 * Turns a CacheStats snapshot into a status record that Gson can serialize under short JSON keys.
 * Integer counts are copied as they are, while eCPM and average-latency doubles pass through
 * DoubleRounding to two decimals. fromDto returns null for null input. When metrics are absent it
 * returns a record holding only the counter. Otherwise it builds each section from the matching
 * part of the metrics. The sections do not depend on one another, so the order in which they are
 * built does not matter.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Each property is written under the name given in its SerializedName annotation. The sections are
 * nullable so that a record holding only the counter can exist.
 */
internal data class AdTypeStatusDto(
    @field:SerializedName("co") val counter: Int,
    @field:SerializedName("cfg") val configuration: AdRepoConfigurationDto?,
    @field:SerializedName("cache") val cache: AdRepoCacheDto?,
    @field:SerializedName("starvation") val starvation: AdRepoStarvationDto?,
    @field:SerializedName("flow") val flow: AdRepoCacheFlowDto?,
    @field:SerializedName("waterfall") val waterfall: AdRepoWaterfallDto?,
    @field:SerializedName("retry") val retry: AdRepoRetryDto?,
    @field:SerializedName("load_demand") val loadDemand: AdRepoLoadDemandDto?,
    @field:SerializedName("show_demand") val showDemand: AdRepoShowDemandDto?,
) {
    internal companion object {
        /**
         * Reads every section straight from the metrics without its own null checks. Nullable
         * values are handled only where the source field is nullable.
         */
        fun fromDto(source: CacheStats?): AdTypeStatusDto? {
            if (source == null) {
                return null
            }
            val metrics = source.metrics
            val counter = source.adCount
            // With no metrics there is nothing to derive, so the ad count is kept and every
            // section is set to null.
            if (metrics == null) {
                return AdTypeStatusDto(
                    counter = counter,
                    configuration = null,
                    cache = null,
                    starvation = null,
                    flow = null,
                    waterfall = null,
                    retry = null,
                    loadDemand = null,
                    showDemand = null,
                )
            }
            val configSource = metrics.configuration
            val minCacheSize = configSource.minCacheSize
            val maxCacheSize = configSource.maxCacheSize
            val parallelism = configSource.parallelism
            val retrySource = configSource.retry
            val retryDto = RetryConfigDto(
                windowMillis = retrySource.windowMillis,
                minSize = retrySource.minSize,
                maxSize = retrySource.maxSize,
            )
            // mapValues keeps each placement key and its iteration order, and rebuilds only the
            // value.
            val placements = configSource.placements.mapValues { (_, placement) ->
                AdRepoPlacementConfigurationDto(
                    singleLoad = placement.singleLoad,
                    fillOnClose = placement.fillOnClose,
                )
            }
            // An empty lazy-placement map becomes null, while the regular placements above stay an
            // empty map when there are none.
            val lazyPlacements = configSource.lazyPlacements
                .takeIf(Map<String, AdRepoPlacementConfigurationDto>::isNotEmpty)
                ?.mapValues { (_, placement) ->
                    AdRepoPlacementConfigurationDto(
                        singleLoad = placement.singleLoad,
                        fillOnClose = placement.fillOnClose,
                    )
                }
            val configuration = AdRepoConfigurationDto(
                minCacheSize = minCacheSize,
                maxCacheSize = maxCacheSize,
                parallelism = parallelism,
                retry = retryDto,
                placements = placements,
                lazyPlacements = lazyPlacements,
            )

            val cacheSource = metrics.cache
            // Entries keep the order of cacheSource.instances.
            val mappedInstances = ArrayList<AdRepoCacheInstanceDto>()
            for (instanceDto in cacheSource.instances) {
                // Only the eCPM is rounded; the id, partner and placement are copied unchanged.
                mappedInstances += AdRepoCacheInstanceDto(
                    id = instanceDto.id,
                    partner = instanceDto.partner,
                    ecpm = instanceDto.ecpm.roundToTwoDecimals(),
                    placement = instanceDto.placement,
                )
            }
            val cache = AdRepoCacheDto(instances = mappedInstances)

            val starvationSource = metrics.starvation
            val starvation = AdRepoStarvationDto(
                timeToFirstAdMillis = starvationSource.timeToFirstAdMillis,
                emptyEpisodes = starvationSource.emptyEpisodes,
                emptyTimeTotalMillis = starvationSource.emptyTimeTotalMillis,
                emptyTimeMaxMillis = starvationSource.emptyTimeMaxMillis,
                emptyTimeIdleMillis = starvationSource.emptyTimeIdleMillis,
            )

            val flowSource = metrics.flow
            // The four eCPM values are nullable in the source. A null passes through as null
            // because the safe call skips the rounding.
            val flow = AdRepoCacheFlowDto(
                adsAdded = flowSource.adsAdded,
                adsUsed = flowSource.adsUsed,
                adsExpired = flowSource.adsExpired,
                adsDropped = flowSource.adsDropped,
                ecpmAverage = flowSource.ecpmAddedAverage?.roundToTwoDecimals(),
                ecpmMax = flowSource.ecpmAddedMax?.roundToTwoDecimals(),
                ecpmMin = flowSource.ecpmAddedMin?.roundToTwoDecimals(),
                ecpmLostAverage = flowSource.ecpmLostAverage?.roundToTwoDecimals(),
            )

            val waterfallSource = metrics.waterfall
            // The per-placement average latency and the eCPMs are rounded, but the maximum latency
            // is copied unchanged.
            val waterfallPlacements = waterfallSource.placements.mapValues { (_, placement) ->
                AdRepoPlacementDto(
                    attempts = placement.attempts,
                    fills = placement.fills,
                    noFills = placement.noFills,
                    failures = placement.failures,
                    loadLatencyAverageMillis = placement.loadLatencyAverageMillis?.roundToTwoDecimals(),
                    loadLatencyMaxMillis = placement.loadLatencyMaxMillis,
                    ecpmAverage = placement.ecpmAddedAverage?.roundToTwoDecimals(),
                    ecpmMin = placement.ecpmAddedMin?.roundToTwoDecimals(),
                    ecpmMax = placement.ecpmAddedMax?.roundToTwoDecimals(),
                )
            }
            val waterfall = AdRepoWaterfallDto(
                attempts = waterfallSource.attempts,
                fills = waterfallSource.fills,
                noFills = waterfallSource.noFills,
                failures = waterfallSource.failures,
                placements = waterfallPlacements,
            )

            val retrySourceMetrics = metrics.retry
            // The source fields are copied into fields named with a Millis suffix, with no unit
            // conversion.
            val retry = AdRepoRetryDto(
                activations = retrySourceMetrics.activations,
                waitTotalMillis = retrySourceMetrics.waitTotal,
                waitWhileEmptyMillis = retrySourceMetrics.waitWhileEmpty,
                delayMaxMillis = retrySourceMetrics.delayMax,
                resets = retrySourceMetrics.resets,
            )

            val loadDemandSource = metrics.loadDemand
            // As with the waterfall, only the average wait is rounded and the maximum is copied as
            // it is.
            val loadDemand = AdRepoLoadDemandDto(
                requests = loadDemandSource.requests,
                deferredRequests = loadDemandSource.deferredRequests,
                pendingRequests = loadDemandSource.pendingRequests,
                resolutionWaitAverageMillis = loadDemandSource.resolutionWaitAverageMillis?.roundToTwoDecimals(),
                resolutionWaitMaxMillis = loadDemandSource.resolutionWaitMaxMillis,
                iafResolutions = loadDemandSource.iafResolutions,
            )

            val showDemandSource = metrics.showDemand
            val showDemand = AdRepoShowDemandDto(
                emptyAttempts = showDemandSource.emptyAttempts,
            )

            return AdTypeStatusDto(
                counter = counter,
                configuration = configuration,
                cache = cache,
                starvation = starvation,
                flow = flow,
                waterfall = waterfall,
                retry = retry,
                loadDemand = loadDemand,
                showDemand = showDemand,
            )
        }
    }
}

/**
 * Private to this file; it lets the mapping above round with a postfix call.
 */
private fun Double.roundToTwoDecimals(): Double = DoubleRounding.roundToTwoDecimals(this)
