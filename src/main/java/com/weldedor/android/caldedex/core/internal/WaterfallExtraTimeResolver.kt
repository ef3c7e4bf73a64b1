package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Handles the extra time phase of the Waterfall execution.
 *
 * During Extra Time, instance loaders keep waiting and are removed from the shared loader
 * registry as their results arrive. When a loader succeeds, the resolver rebuilds the
 * WaterfallInstancesResult so the selected result is evaluated again and dispatched.
 *
 * The resolver cleans up its state when the extra time window ends: it cancels the timeout job
 * and any loader jobs still pending.
 */
class WaterfallExtraTimeResolver(
    private val scope: CoroutineScope,
    private val extraTimeRequest: ExtraTimeRequest,
    private val loaderRegistry: InstanceCacheManager,
    private val adLoader: InternalLoadResultFactory,
    private val actionDispatcher: ActionDispatcher2,
) {
    /**
     * Non-null while the extra time timer is running, which keeps start() from launching a second
     * one.
     */
    private var timeoutJob: Job? = null

    /**
     * Starts the extra time timer, unless it is already running, and returns true when Extra Time
     * should continue. Returns false when there is no duration or no loaders to wait for.
     */
    fun start(): Boolean {
        val duration = extraTimeRequest.duration
        // Without a duration there is no window to wait for, so the caller should stop Extra Time.
        if (duration == null) {
            CaldeDexLogger.debug(Category.waterfall) { "Extra time is null, won't start extra time" }
            return false
        }
        if (loaderRegistry.loadJobs.isEmpty()) {
            CaldeDexLogger.debug(Category.waterfall) { "Extra time: no loaders, won't start extra time" }
            return false
        }
        CaldeDexLogger.info(Category.waterfall) { "Starting extra time: $duration" }
        // A repeated start() keeps the current timer instead of restarting it, so the window is
        // not extended.
        if (timeoutJob == null) {
            timeoutJob =
                scope.launch {
                    CaldeDexLogger.debug(Category.waterfall) { "Extra time: waiting for $duration" }
                    delay(duration)
                    CaldeDexLogger.debug(Category.waterfall) { "Extra time: finished for timeout" }
                    timeoutJob?.cancel()
                    // Clearing the handle lets a later start() launch a new timer.
                    timeoutJob = null
                    // The jobs are copied before the map is cleared, so they can still be
                    // cancelled once the registry is empty.
                    loaderRegistry.loadJobs.values.toList().also {
                        loaderRegistry.loadJobs.clear()
                    }.forEach { it.cancel() }
                }
        }
        return true
    }

    /**
     * Rebuilds the WaterfallInstancesResult during Extra Time from a late success and dispatches
     * it in the background. Then removes the loader from the registry and, if there are no loaders
     * left, cancels timeoutJob, clears loadJobs, and stops waiting for Extra Time.
     */
    fun networkLoadSuccess(result: LoadResult2.Success) {
        val loadResult = result.toLoadResult()
        CaldeDexLogger.info(Category.waterfall) { networkLoadSuccessMessage(loadResult) }
        val waterfallInstancesResult = WaterfallInstancesResult(
            internalInstancesResult = listOf(loadResult),
            instanceSuccess = loadResult,
            instanceSuccessResolutionInfo = result.resolutionInfo,
            successAdapterResult = result,
        )
        // Dispatch runs in the background, so endLoader below does not wait for it.
        scope.launch {
            loadAndDispatch(waterfallInstancesResult)
        }
        // The successful loader is only removed from the registry; its job is not cancelled.
        endLoader(result.resolutionInfo, destroy = false)
    }

    /**
     * Removes the loader from the registry during Extra Time, cancelling its load job when the flag
     * is enabled and the failure is either an instance or init timeout. If the loadJobs map is
     * empty afterwards, it cancels the timeoutJob started in start() and the extra time phase stops.
     */
    fun networkLoadFailure(failure: LoadResult2.Failure) {
        CaldeDexLogger.info(Category.waterfall) { networkLoadFailureMessage(failure) }
        endLoader(
            failure.resolutionInfo,
            destroy = (failure.adapterLoadError is AdapterLoadError.Timeout || failure.adapterLoadError is AdapterLoadError.InitTimeout) &&
                CaldeDexToggles.isDestroyAdapterLeakFixEnabled,
        )
    }

    /**
     * Removes failed or successful loaders from the registry during Extra Time, cancelling the
     * removed loader's job when [destroy] is set. When there are none left, cancels the timeout and
     * the remaining loader jobs. Keeps the timeout waiting while other loader jobs are still active.
     */
    private fun endLoader(
        resolutionInfo: AdapterRequest,
        destroy: Boolean,
    ) {
        if (destroy) {
            loaderRegistry.loadJobs.remove(resolutionInfo.instance.id)?.cancel()
        } else {
            loaderRegistry.loadJobs.remove(resolutionInfo.instance.id)
        }
        // When the last loader ends, the window closes before the timeout fires.
        if (loaderRegistry.loadJobs.isEmpty()) {
            CaldeDexLogger.debug(Category.waterfall) { "Extra time: no loaders left, finishing" }
            timeoutJob?.cancel()
            timeoutJob = null
            loaderRegistry.loadJobs.values.toList().also {
                loaderRegistry.loadJobs.clear()
            }.forEach { it.cancel() }
        }
    }

    /**
     * Re-runs the load result factory using the original placementId, adType, settings and custom
     * properties with the new instances. Finds the selected ad, if any, and passes it to the
     * action dispatcher.
     */
    internal suspend fun loadAndDispatch(waterfallInstancesResult: WaterfallInstancesResult) {
        // Nothing is dispatched when the result has no loadable success.
        val instanceSuccess = waterfallInstancesResult.loadable ?: return
        val internalLoadResult =
            adLoader.create(
                placementId = extraTimeRequest.placementId,
                adType = extraTimeRequest.adType,
                settings = extraTimeRequest.settings,
                customProperties = extraTimeRequest.customProperties,
                instances = waterfallInstancesResult.internalInstancesResult,
                instanceSuccess = waterfallInstancesResult.instanceSuccessResolutionInfo?.instance,
            )
        // If the factory selects no instance, nothing is dispatched.
        val adInstance = internalLoadResult.findSelectedInstance() ?: return
        actionDispatcher.dispatch(
            AdCacheService(
                internalLoadResult,
                instanceSuccess,
                adInstance,
            ),
        )
    }

    /**
     * This only logs. The loader stays in the registry until its result arrives or the window
     * ends.
     */
    internal fun logSoftTimeout(failure: LoadResult2.Failure) {
        CaldeDexLogger.info(Category.waterfall) { softTimeoutMessage(failure) }
    }

    internal fun networkLoadSuccessMessage(result: AdResult.Success) =
        "Extra time: networkLoadSuccess for iid:${result.information.id} name:${result.information.name} with ecpm: ${result.ecpm}"

    internal fun networkLoadFailureMessage(failure: LoadResult2.Failure) =
        "Extra time: networkLoadFailure for iid:${failure.resolutionInfo.instance.id} name:${failure.resolutionInfo.instance.name}"

    internal fun softTimeoutMessage(failure: LoadResult2.Failure) =
        "Extra time: soft timeout for iid:${failure.resolutionInfo.instance.id} name:" +
            "${failure.resolutionInfo.instance.name}, keeping loader until the window ends"
}
