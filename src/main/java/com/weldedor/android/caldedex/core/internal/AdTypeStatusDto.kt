package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

/**
 * Status snapshot for one ad type. Each field is written under the short key given in its
 * annotation, and every section except counter may be null.
 */
internal data class AdTypeStatusDto(
    @field:SerializedName("co") val counter: Int,
    @field:SerializedName("cfg") val configuration: ConfigDto?,
    @field:SerializedName("cache") val cache: CacheDto?,
    @field:SerializedName("starvation") val starvation: AdRepoStarvationDto?,
    @field:SerializedName("flow") val flow: FlowDto?,
    @field:SerializedName("waterfall") val waterfall: WaterfallDto?,
    @field:SerializedName("retry") val retry: AdRequestHolder?,
    @field:SerializedName("load_demand") val loadDemand: LoadDemandDto?,
    @field:SerializedName("show_demand") val showDemand: ShowDemandDto?,
) {
    internal companion object {
        /**
         * Returns null only when source is null. When metrics is absent, only the counter is kept
         * and every section is null.
         */
        fun fromDto(source: AdTypeStatusEnvelope?): AdTypeStatusDto? {
            if (source == null) {
                return null
            }
            val metrics = source.metrics
            val counter = source.adCount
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
            val retryDto = CacheWindowDto(
                windowMillis = retrySource.windowMillis,
                minSize = retrySource.minSize,
                maxSize = retrySource.maxSize,
            )
            // Every placement is kept, so an empty source map stays an empty map.
            val placements = configSource.placements.mapValues { (_, placement) ->
                ConfigPlacement(
                    singleLoad = placement.singleLoad,
                    fillOnClose = placement.fillOnClose,
                )
            }
            // Unlike placements, an empty lazyPlacements map becomes null rather than an empty
            // map.
            val lazyPlacements = configSource.lazyPlacements
                .takeIf(Map<String, ConfigPlacementDto>::isNotEmpty)
                ?.mapValues { (_, placement) ->
                    ConfigPlacement(
                        singleLoad = placement.singleLoad,
                        fillOnClose = placement.fillOnClose,
                    )
                }
            val configuration = ConfigDto(
                minCacheSize = minCacheSize,
                maxCacheSize = maxCacheSize,
                parallelism = parallelism,
                retryWindow = retryDto,
                placements = placements,
                lazyPlacements = lazyPlacements,
            )

            val cacheSource = metrics.cache
            // Entries keep the order of cacheSource.instances. Partner becomes instanceName and
            // placement becomes pid.
            val mappedInstances = ArrayList<WaterfallEntry>()
            for (instanceDto in cacheSource.instances) {
                mappedInstances += WaterfallEntry(
                    id = instanceDto.id,
                    instanceName = instanceDto.partner,
                    cpmDollars = instanceDto.ecpm.roundToTwoDecimals(),
                    pid = instanceDto.placement,
                )
            }
            val cache = CacheDto(entries = mappedInstances)

            val starvationSource = metrics.starvation
            val starvation = AdRepoStarvationDto(
                timeToFirstAdMillis = starvationSource.timeToFirstAdMillis,
                emptyEpisodes = starvationSource.emptyEpisodes,
                emptyTimeTotalMillis = starvationSource.emptyTimeTotalMillis,
                emptyTimeMaxMillis = starvationSource.emptyTimeMaxMillis,
                emptyTimeIdleMillis = starvationSource.emptyTimeIdleMillis,
            )

            val flowSource = metrics.flow
            val flow = FlowDto(
                adsAdded = flowSource.adsAdded,
                adsUsed = flowSource.adsUsed,
                adsExpired = flowSource.adsExpired,
                adsDropped = flowSource.adsDropped,
                ecpmAddedAverage = flowSource.ecpmAddedAverage?.roundToTwoDecimals(),
                ecpmAddedMax = flowSource.ecpmAddedMax?.roundToTwoDecimals(),
                ecpmAddedMin = flowSource.ecpmAddedMin?.roundToTwoDecimals(),
                ecpmLostAverage = flowSource.ecpmLostAverage?.roundToTwoDecimals(),
            )

            val waterfallSource = metrics.waterfall
            val waterfallPlacements = waterfallSource.placements.mapValues { (_, placement) ->
                FlowPlacement(
                    attempts = placement.attempts,
                    fills = placement.fills,
                    noFills = placement.noFills,
                    failures = placement.failures,
                    loadLatencyAverageMillis = placement.loadLatencyAverageMillis?.roundToTwoDecimals(),
                    loadLatencyMaxMillis = placement.loadLatencyMaxMillis,
                    ecpmAverage = placement.ecpmAverage?.roundToTwoDecimals(),
                    ecpmMin = placement.ecpmMin?.roundToTwoDecimals(),
                    ecpmMax = placement.ecpmMax?.roundToTwoDecimals(),
                )
            }
            val waterfall = WaterfallDto(
                attempts = waterfallSource.attempts,
                fills = waterfallSource.fills,
                noFills = waterfallSource.noFills,
                failures = waterfallSource.failures,
                placements = waterfallPlacements,
            )

            val retrySourceMetrics = metrics.retry
            val retry = AdRequestHolder(
                activations = retrySourceMetrics.activations,
                waitTotal = retrySourceMetrics.waitTotal,
                waitWhileEmpty = retrySourceMetrics.waitWhileEmpty,
                delayMax = retrySourceMetrics.delayMax,
                resets = retrySourceMetrics.resets,
            )

            val loadDemandSource = metrics.loadDemand
            val loadDemand = LoadDemandDto(
                requests = loadDemandSource.requests,
                deferredRequests = loadDemandSource.deferredRequests,
                pendingRequests = loadDemandSource.pendingRequests,
                resolutionWaitAverageMillis = loadDemandSource.resolutionWaitAverageMillis?.roundToTwoDecimals(),
                resolutionWaitMaxMillis = loadDemandSource.resolutionWaitMaxMillis,
                iafResolutions = loadDemandSource.iafResolutions,
            )

            val showDemandSource = metrics.showDemand
            val showDemand = ShowDemandDto(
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
