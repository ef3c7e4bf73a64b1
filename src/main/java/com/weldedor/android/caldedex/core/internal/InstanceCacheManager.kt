/*
 * Collects per-instance load results for one waterfall request. recordFailure and recordSuccess
 * append AdResult entries to a shared results list; a later success of an instance that already
 * failed overwrites that failure in place, and any instance held in currentInstance is then
 * recorded as skipped. ALREADY_LOADED failures of cacheable server-bidding adapters are also kept
 * in alreadyLoadedInstances. findBetterInstance asks the InstanceCache for an entry matching an
 * adapter's ecpm and priority. CaldeDexToggles flags are read on each call, so toggle changes
 * affect later calls.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.InstanceError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.v1_2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class InstanceCacheManager(
    request: ExtraTimeRequest,
    private val instanceCache: InstanceCache,
) {
    private val loadJobs: ConcurrentHashMap<String, v1_2> = ConcurrentHashMap()
    private val currentInstance: AtomicReference<CurrentWaterfallInstance?> = AtomicReference(null)
    private val instanceChain = ArrayDeque(request.adapters.map { AdapterRequest(it, null) })
    /**
     * Ordered per-instance outcomes; a failure's slot can later be overwritten by a success of the
     * same instance.
     */
    private val results: MutableList<AdResult> = ArrayList()
    private var pendingLoad: LoadResult.Success? = null
    /**
     * Taken from the request once; sourceId is also the fallback source whenever an adapter
     * request or a result has no origin.
     */
    private val placementId: String = request.settings.placementId
    private val configId: String = request.configId
    private val sourceId: String = request.settings.sourceConfig.sourceId

    /**
     * Keeps the list of instances which have already been loaded when
     * instance caching is enabled
     */
    private val alreadyLoadedInstances: MutableList<AdapterRequest> = ArrayList()

    /**
     * Only a RequestFailed error named ALREADY_LOADED from a cacheable server-bidding adapter is
     * kept aside, and only while the toggle is on; every failure is still appended to results.
     */
    fun recordFailure(result: LoadResult.Failure) {
        if (CaldeDexToggles.isInstanceCachingAlreadyLoadedEnabled()) {
            val loadError = result.adapterLoadError
            if (loadError is AdapterLoadError.RequestFailed
                && loadError.errorName == "ALREADY_LOADED"
            ) {
                var resolutionInfo = result.resolutionInfo
                if (resolutionInfo.adapter.cacheableServerBidding) {
                    // A request without an origin gets one built from this waterfall's config,
                    // placement and source ids with status ALREADY_LOADED.
                    if (resolutionInfo.origin == null) {
                        resolutionInfo = AdapterRequest(
                            adapter = resolutionInfo.adapter,
                            origin = InstanceWaterfallOrigin(
                                waterfallId = configId,
                                placementId = placementId,
                                sourceId = sourceId,
                                status = LoadStatus.ALREADY_LOADED,
                            ),
                        )
                    }

                    alreadyLoadedInstances.add(resolutionInfo)
                }
            }
        }

        // Uses the original resolutionInfo from the result, not the copy with the added origin
        // stored above.
        results.add(
            AdResult.Failure(
                adInformation = result.resolutionInfo.information(),
                latency = result.latency,
                error = AdapterLoadErrorMapper.map(result.adapterLoadError),
                null,
            )
        )
    }

    /**
     * A success of the current instance is appended; otherwise the first earlier failure of the
     * same instance is replaced, and if none matches the success is appended at the end.
     */
    fun recordSuccess(result: LoadResult.Success, now: Long) {
        val currentInstanceValue = currentInstance.get()

        // Checks whether the loaded instance is the one stored as the current instance
        if (currentInstanceValue != null &&
            currentInstanceValue.resolutionInfo.isSameCacheKey(
                otherAdapterRequest = result.resolutionInfo,
                sourceId = sourceId
            )
        ) {
            results.add(result.toLoadResult())
        } else {
            for (index in 0 until results.size) {
                val existingResult = results[index]
                val currentResolutionInfo = result.resolutionInfo
                val existingInformation = existingResult.information

                // With instance caching on, identity is adapter id plus source id, falling back to
                // sourceId when there is no origin: adapter "a1" with origin source "s2" gives
                // "a1s2", not matching "a1" with no origin under sourceId "s1" ("a1s1"). With it
                // off, only ids are compared.
                val isSameAdapter = if (CaldeDexToggles.isInstanceCachingEnabled()) {
                    val currentKey = currentResolutionInfo.adapter.adapterId +
                        (currentResolutionInfo.origin?.sourceId ?: sourceId)
                    val existingKey = existingInformation.id +
                        (existingInformation.origin?.sourceId ?: sourceId)
                    currentKey == existingKey
                } else {
                    currentResolutionInfo.adapter.adapterId == existingInformation.id
                }

                if (isSameAdapter &&
                    existingResult is AdResult.Failure
                ) {
                    // a previous failure of the same instance is replaced in place,
                    // keeping its position and its latency
                    results[index] = result.toLoadResult()
                        .copy(latency = existingResult.latency)

                    val currentInstance = currentInstance.get()

                    if (currentInstance != null) {
                        // the instance being loaded meanwhile is recorded as skipped
                        // and the current instance is reset
                        results.add(
                            AdResult.Failure(
                                adInformation = currentInstance.resolutionInfo.information(),
                                latency = (now - currentInstance.startTime).toDuration(DurationUnit.MILLISECONDS),
                                error = InstanceError.Skipped(
                                    "previous_instance_loaded"
                                ),
                                null,
                            ),
                        )
                        this.currentInstance.set(null)
                    }

                    // Returning stops the scan, so only the first matching failure is replaced and
                    // the success is not appended again.
                    return
                }
            }

            CaldeDexLogger.debug(INSTANCE_CACHE_LOG_TAG) {
                "adding success instance without current instance"
            }
            results.add(result.toLoadResult())
        }
    }

    /**
     * Returns null when instance caching is off, when the X3M-only toggle is on and the adapter is
     * not X3M, when fromAdapterRequest is null, or when the cache has no match; otherwise it
     * returns the cached entry's resolutionInfo.
     */
    fun findBetterInstance(fromAdapterRequest: AdapterRequest?): AdapterRequest? {
        var result: AdapterRequest? = null
        if (CaldeDexToggles.isInstanceCachingEnabled()) {
            if (!CaldeDexToggles.isInstanceCachingX3MOnlyEnabled() ||
                fromAdapterRequest?.adapter?.mediationKey == AdNetwork.X3M
            ) {
                val currentItem = fromAdapterRequest ?: return null
                // The lookup key holds only ecpm and priority, so which entry counts as better is
                // decided inside InstanceCache.find.
                result = instanceCache.find(
                    InstanceValue(ecpm = currentItem.adapter.ecpm, priority = currentItem.adapter.priority)
                )?.resolutionInfo

                val currentResult = result
                CaldeDexLogger.debug(INSTANCE_CACHE_LOG_TAG) {
                    "Instance cache -> find: ${currentResult?.adapter?.adapterName}/${currentResult?.adapter?.ecpm} " +
                        "better than ${currentItem.adapter.adapterName}/${currentItem.adapter.ecpm})"
                }
            }
        }

        return result
    }
}
