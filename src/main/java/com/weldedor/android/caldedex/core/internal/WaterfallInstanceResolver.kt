/*
 * Runs one waterfall of ad-network instances, one at a time, inside its own coroutine scope.
 * resolveWaterfall builds the state from the request and suspends on a continuation, then
 * resolveNext picks an instance for loadInstance to load through AdapterLoaderDefault. Results
 * come back through onSuccess, onFailure and onTimeout. The last two do their work inside
 * serialExecutor.runSerially, record failures of the current instance and move the chain forward.
 * When no instance is left, completeResolution sets finished, cancels or hands over pending loads,
 * updates the instance cache, dispatches the loadable result and resumes the continuation.
 * Callbacks that arrive after that go to extraTimeResolver.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.entities.CustomProperties
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.SafeContinuation
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.wrapCallback
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

@Suppress("ktlint:standard:backing-property-naming")
internal class WaterfallInstanceResolver(
    private val provider: Clock,
    private val instanceName: String,
    private val params: BannerAdContext,
    private val resultListener: InstanceCache,
    private val eventSink: ActionDispatcher,
    private val adapterLoader: InternalLoadResultFactory,
) : WaterfallResultListener {
    /**
     * Assigned in applyWaterfall. Like the other lateinit fields, it must be set before
     * loadInstance, resolveNext or any callback runs, or the access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var waterfallResolverHelper: InstanceCacheManager
    /**
     * Created anew on each resolveWaterfall call with a SupervisorJob, so a child launch that
     * fails does not cancel its siblings.
     */
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var waterfall: AdSettings
    private lateinit var placementId: String
    private lateinit var adType: AdType
    /**
     * Null until applyWaterfall runs. Once finished is true, late failures and timeouts are routed
     * to it.
     */
    private var extraTimeResolver: WaterfallExtraTimeResolver? = null
    private val serialExecutor: GlobalSemaphoreService = GlobalSemaphoreServiceDefault()

    private var customProperties = CustomProperties()
    /**
     * Set to true only in completeResolution. From then on, onFailure and onTimeout take the
     * extra-time branch instead of advancing the chain.
     */
    private var finished: Boolean = false
    /**
     * Stays empty until applyWaterfall, so earlier log lines print "(lid:)".
     */
    private var logId: String = ""
    private var adTypeLabel: String = ""

    /**
     * Stored inside wrapCallback. completeResolution resumes it with the final
     * WaterfallInstancesResult.
     */
    var continuation: SafeContinuation<WaterfallInstancesResult>? = null

    suspend fun resolveWaterfall(request: ExtraTimeRequest): WaterfallInstancesResult {
        // Reuses the caller's dispatcher when the context interceptor is a CoroutineDispatcher,
        // and falls back to Dispatchers.Default otherwise.
        val context =
            coroutineContext[ContinuationInterceptor] as? CoroutineDispatcher ?: Dispatchers.Default
        // The SupervisorJob is not a child of the caller's Job, so the caller's cancellation is
        // linked by hand on the next step.
        coroutineScope = CoroutineScope(SupervisorJob() + context)

        // Only a completion with a non-null cause cancels the scope. A normal completion of the
        // caller's job leaves the scope running.
        coroutineContext[Job]?.invokeOnCompletion { cancel ->
            cancelScopeOn(cancel)
        }

        // Must come after the scope is created, because WaterfallExtraTimeResolver is handed
        // coroutineScope.
        applyWaterfall(request)

        return wrapCallback { continuation ->
            this.continuation = continuation
            // The continuation is stored before resolveNext is launched, so completeResolution
            // always has something to resume.
            coroutineScope.launch { resolveNext(this@WaterfallInstanceResolver) }
        }
    }

    private fun cancelScopeOn(cancel: Throwable?) {
        cancel?.let {
            // The parent's cause is attached as the cause of the new CancellationException.
            coroutineScope.cancel(CancellationException("parent cancelled").apply { initCause(it) })
        }
    }

    private suspend fun applyWaterfall(request: ExtraTimeRequest) {
        val waterfall = request.waterfall
        // Only the helper gets the network-filtered adapters. extraTimeResolver receives the
        // unfiltered request.
        waterfallResolverHelper =
            InstanceCacheManager(
                request = request.copy(adapters = filterBySelectedNetwork(request.adapters)),
                resultListener = resultListener,
            )
        extraTimeResolver =
            WaterfallExtraTimeResolver(
                coroutineScope = coroutineScope,
                request = request,
                waterfallResolverHelper = waterfallResolverHelper,
                adapterLoader = adapterLoader,
                eventSink = eventSink,
            )
        logId = waterfall.placement.id
        customProperties = request.customProperties
        // Wraps the ad type value in parentheses for the log prefix used by logInfo and logDebug.
        adTypeLabel = "(${request.adType.value})"
        this.waterfall = waterfall
        placementId = request.placementId
        adType = request.adType
    }

    private suspend fun filterBySelectedNetwork(adapters: List<WaterfallAdapterConfiguration>): List<WaterfallAdapterConfiguration> {
        // With live testing off the selection is null, and every adapter is kept.
        val selectedNetwork = if (!CaldeDexToggles.liveTestingEnabled) null else ServiceLocator.selectedNetwork.value.execute()
        // A null or blank selection returns the list unchanged. Otherwise only adapters whose name
        // matches exactly are kept, which can leave the list empty.
        if (selectedNetwork.isNullOrBlank()) {
            return adapters
        }
        return adapters.filter { it.adapterName == selectedNetwork }
    }

    suspend fun loadInstance(adapterRequest: AdapterRequest) {
        // A new loader is built for each request from params, and this resolver is passed to it as
        // the result listener.
        val loader =
            AdapterLoaderDefault(
                placementId = params.placementId,
                bannerListener = params.bannerListener,
                dispatchers = params.waterfallRequest,
                context = params.application,
                contextProvider = WeakReference(params.activityProvider.provide()),
                adFormat =
                    when (params.adType) {
                        // checkNotNull throws IllegalStateException when a banner request has no
                        // bannerSize.
                        AdType.BANNER -> BannerFormat(checkNotNull(params.bannerSize) { "Banner size should not be null" })
                        AdType.INTERSTITIAL -> InterstitialFormat()
                        AdType.REWARDED -> AdapterLoader()
                        AdType.APP_OPEN -> AppOpenFormat()
                        AdType.NATIVE -> NativeFormat()
                    },
                bidderNetwork =
                    ServiceLocator.bidderNetwork.value,
                removeDisplayMappingService = params.adDisplayConfig,
                adLoader = params.adLoader,
            )
        // Launched in coroutineScope, so cancelling the scope also cancels the load.
        val job =
            coroutineScope.launch {
                loader.execute(adapterRequest, this@WaterfallInstanceResolver)
            }

        // Only a CancellationException triggers loader.destroy. A normal completion or any other
        // exception leaves the loader alone.
        job.invokeOnCompletion { cancel ->
            if (cancel is CancellationException) {
                coroutineScope.launch { loader.destroy() }
            }
        }
        // Keyed by adapterId so that onFailure and completeResolution can later remove or cancel
        // this job. The entry exists before join suspends.
        waterfallResolverHelper.loadJobs[adapterRequest.adapter.adapterId] = job
        job.join()
    }

    private suspend fun resolveNext(resolver: WaterfallInstanceResolver) {
        val instance =
            waterfallResolverHelper.run {
                // The head of instanceChain is removed and passed to findBetterInstance. If that
                // returns null, the last remaining element is used without being removed.
                findBetterInstance(instanceChain.removeFirstOrNull())
                    ?: instanceChain.lastOrNull()
            }

        // An empty result ends the waterfall. Otherwise the load runs in its own coroutine, so
        // resolveNext returns without waiting for it.
        if (instance == null) {
            resolver.completeResolution()
        } else {
            coroutineScope.launch { resolver.loadInstance(instance) }
        }
    }

    /**
     * Logs the success and hands it to dispatchSuccess in a new coroutine, outside serialExecutor.
     * Always returns Unit.
     */
    override fun onSuccess(success: NetworkLoadSuccess): Unit? {
        logSuccess(success)
        coroutineScope.launch { dispatchSuccess(this@WaterfallInstanceResolver, success) }
        return Unit
    }

    override fun onFailure(failure: NetworkLoadFailure) {
        logDebug { failure.format() }
        coroutineScope.launch {
            // Uses the same key as onTimeout, so failure and timeout handling share the one serial
            // section.
            serialExecutor.runSerially("") {
                if (finished) {
                    extraTimeResolver?.networkLoadFailure(failure)
                } else {
                    // Only a failure whose key matches the current instance advances the chain. A
                    // failure from any other instance leaves the chain as it is.
                    val isCurrentUnitFailure =
                        isSameCacheKey(
                            reference = failure.resolutionInfo,
                            other = waterfallResolverHelper.currentInstance.get()?.resolutionInfo,
                            logId = logId,
                        )
                    if (isCurrentUnitFailure) {
                        waterfallResolverHelper.recordFailure(failure)
                        // A Timeout or InitTimeout, with the toggle on, removes and cancels the
                        // job, which triggers loader.destroy through the handler set in
                        // loadInstance. In every other case the job is only removed from the map.
                        if ((failure.adapterLoadError is AdapterLoadError.Timeout || failure.adapterLoadError is AdapterLoadError.InitTimeout) &&
                            CaldeDexToggles.isDestroyAdapterLeakFixEnabled
                        ) {
                            waterfallResolverHelper.loadJobs.remove(failure.resolutionInfo.adapter.adapterId)?.cancel()
                        } else {
                            waterfallResolverHelper.loadJobs.remove(failure.resolutionInfo.adapter.adapterId)
                        }
                        resolveNext(this@WaterfallInstanceResolver)
                    } else if (CaldeDexToggles.softTimeoutFailureUpdatesLatency) {
                        // A late failure of an instance already recorded keeps its recorded latency and adds the real one as soft latency.
                        val softTimeoutLateFailureIndex =
                            waterfallResolverHelper.results.indexOfFirst {
                                isEqualToFailedInstance(
                                    loadResultInfo = failure.resolutionInfo,
                                    unusedInstance = it.information,
                                    resolverSourceId = waterfallResolverHelper.sourceId,
                                )
                            }
                        // An index of -1 means the failed instance is not in results, and nothing
                        // is changed.
                        if (softTimeoutLateFailureIndex != -1) {
                            // If the recorded entry is a Failure, its latency is kept and the real
                            // latency becomes softLatency. For example, recorded 3000 ms and
                            // actual 4500 ms gives latency 3000 and softLatency 4500. Any other
                            // entry type is replaced by a Failure with the real latency and no
                            // softLatency.
                            val failureResult =
                                (waterfallResolverHelper.results[softTimeoutLateFailureIndex] as? AdResult.Failure)
                                    ?.let {
                                        AdResult.Failure(
                                            information = failure.resolutionInfo.information(),
                                            latency = it.latency,
                                            reason = AdapterLoadErrorMapper.map(failure.adapterLoadError),
                                            softLatency = failure.latency,
                                        )
                                    } ?: AdResult.Failure(
                                    information = failure.resolutionInfo.information(),
                                    latency = failure.latency,
                                    reason = AdapterLoadErrorMapper.map(failure.adapterLoadError),
                                    softLatency = null,
                                )
                            waterfallResolverHelper.results[softTimeoutLateFailureIndex] = failureResult
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike onFailure, this neither logs nor removes the job from loadJobs.
     */
    override fun onTimeout(failure: NetworkLoadFailure) {
        coroutineScope.launch {
            serialExecutor.runSerially("") {
                if (finished) {
                    // With the toggle on, a late timeout is only logged as soft. With it off, it
                    // is handled as a network load failure.
                    if (CaldeDexToggles.isDestroyAdapterLeakFixEnabled) {
                        extraTimeResolver?.run { logSoftTimeout(failure) }
                    } else {
                        extraTimeResolver?.networkLoadFailure(failure)
                    }
                    // Leaves the serial block without checking for the current instance.
                    return@runSerially
                }
                val isCurrentUnitFailure =
                    isSameCacheKey(
                        reference = failure.resolutionInfo,
                        other = waterfallResolverHelper.currentInstance.get()?.resolutionInfo,
                        logId = logId,
                    )
                if (isCurrentUnitFailure) {
                    waterfallResolverHelper.recordFailure(failure)
                    resolveNext(this@WaterfallInstanceResolver)
                }
            }
        }
    }

    fun logInfo(function: () -> String) {
        // The message lambda is passed into the logger's own lambda, so it is built only when the
        // logger evaluates that lambda. An example prefix is "(x) (lid:p1) (name)".
        CaldeDexLogger.info(XMLogTags.waterfallLogTag) { "$adTypeLabel (lid:$logId) ($instanceName) ${function()}" }
    }

    fun logDebug(function: () -> String) {
        CaldeDexLogger.debug(XMLogTags.waterfallLogTag) { "$adTypeLabel (lid:$logId) ($instanceName) ${function()}" }
    }

    private fun logSuccess(success: NetworkLoadSuccess) {
        logInfo { success.format() }
    }

    /**
     * For example: "Foo instance failed after 1200 ms: <error>".
     */
    private fun NetworkLoadFailure.format(): String = "${resolutionInfo.adapter.adapterName} instance failed after ${latency.inWholeMilliseconds} ms: $adapterLoadError"

    private fun NetworkLoadSuccess.format(): String =
        buildString {
            append(
                "(idd:${resolutionInfo.adapter.adapterId}) ${resolutionInfo.adapter.adapterName} instance success after ${latency.inWholeMilliseconds} ms. CPM: ${resolutionInfo.adapter.ecpm}",
            )
            // The creative id and sub network are appended only when they are non-null.
            adapterLoadInfo.creativeId
                ?.let { append(" CreativeId: $it") }
            adapterLoadInfo.subNetwork
                ?.let { append(" Sub network: $it") }
        }

    private suspend fun completeResolution() {
        // Set first, so callbacks handled after this point take the finished branch.
        finished = true
        // Pending loads are cancelled unless the extra-time resolver keeps them running.
        if (!CaldeDexToggles.waterfallExtraTime || extraTimeResolver?.start() != true) {
            // Because of the short-circuit, start() is called only when the waterfallExtraTime
            // toggle is on. The jobs are copied before the map is cleared, and the copies are then
            // cancelled, which runs loader.destroy for each.
            waterfallResolverHelper.loadJobs
                .values.toList()
                .also {
                    waterfallResolverHelper.loadJobs.clear()
                }.forEach { it.cancel() }
        }
        waterfallResolverHelper
            .run {
                // Keeps only the SERVER_BIDDING entries of the remaining chain and appends
                // alreadyLoadedInstances. Each entry is wrapped in a CacheableConfiguration with
                // its sortKey and pushed into instanceCache.
                instanceChain.toList().filter { it.adapter.mode == AdapterMode.SERVER_BIDDING }.map { adapter ->
                    val status =
                        when (adapter.adapter.mode) {
                            AdapterMode.COMPLETE_WATERFALL -> LoadStatus.WATERFALL_RESULT
                            AdapterMode.SERVER_BIDDING -> LoadStatus.SERVER_BIDDING
                            AdapterMode.CLIENT_BIDDING -> LoadStatus.CLIENT_BIDDING
                        }
                    val loadResultInfo =
                        adapter.takeIf {
                            // takeIf yields null when an origin is already set, so the elvis
                            // operator keeps that entry unchanged. Entries without an origin get
                            // one built from the helper's configId, placementId, sourceId and the
                            // status.
                            it.origin == null
                        }?.copy(
                            origin =
                                InstanceWaterfallOrigin(
                                    configId,
                                    this.placementId,
                                    sourceId,
                                    status,
                                ),
                        ) ?: adapter
                    loadResultInfo
                } + alreadyLoadedInstances
            }.map { CacheableConfiguration(it, it.sortKey) }
            .also { waterfallResolverHelper.instanceCache.update(it) }
        val results =
            waterfallResolverHelper
                .run {
                    // Instances still in the chain are appended as Unused, after the entries
                    // already recorded.
                    results.addAll(instanceChain.map { AdResult.Unused(information = it.information()) })
                    // With no pendingLoad, successResult is null, and instanceCache.update
                    // receives null.
                    val successResult = pendingLoad?.toLoadResult()
                    instanceCache.update(successResult?.ecpm)
                    WaterfallInstancesResult(
                        waterfallInstances = results.toImmutableList(),
                        successResult = successResult,
                        instanceSuccessResolutionInfo = pendingLoad?.resolutionInfo,
                        internalInstancesResult = this.pendingLoad,
                    )
                }
        // The loadable is dispatched before the continuation resumes, so the event goes out before
        // the caller continues.
        dispatchLoadable(results)
        continuation?.resume(results)
    }

    private suspend fun dispatchLoadable(results: WaterfallInstancesResult) {
        // A null loadable means no event is dispatched.
        val loadable = results.loadable ?: return

        val loadResult =
            adapterLoader
                .create(
                    placementId = placementId,
                    adType = adType,
                    waterfall = waterfall,
                    customProperties = customProperties,
                    waterfallInstances = results.waterfallInstances,
                    selectedAdapter = results.instanceSuccessResolutionInfo?.adapter,
                )
        // An AdCacheService event is dispatched only when findSelectedInstance returns an
        // instance.
        loadResult.findSelectedInstance()
            ?.let {
                eventSink.dispatch(
                    AdCacheService(loadResult, loadable, it),
                )
            }
    }
}
