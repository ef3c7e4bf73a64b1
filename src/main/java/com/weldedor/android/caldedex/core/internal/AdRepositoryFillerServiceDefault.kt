/*
 * Keeps an ad repository's slots filled by turning a filler configuration into load requests, and
 * retries when none can start. The shown state-changing entry points (saveRequest, loadRequest,
 * removeRequest and the cache callbacks) hold fillLock while they work. saveRequest swaps in a new
 * fillerState, marks the service started, replays queued ids and fills slots, while removal and
 * expiry drop an id and refill. fillSlots launches one load per slot returned by
 * fillerState.start, or schedules a retry when start returns null. Load outcomes return through
 * loadRequestAction and handleLoadResult, which update slot status and settle the state.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlin.time.DurationUnit

class AdRepositoryFillerServiceDefault<T : AdRequest>(
    adType: AdType,
    private val config: AdRequestResolver<T>,
    private val fillerFactory: FillerFactory,
    dispatchers: CoroutineDispatchers,
    private val adRepository: AdRepository<T>,
    cache: PromiseCache<T>,
    private val metrics: Metrics,
) : AdRequestStore<T>, PromiseCache.Listener {
    private val retryController: RetryService = createRetryService(dispatchers, adType, adRepository)
    private val fillLock = GlobalSemaphoreDefault()
    private val loadLock = GlobalSemaphoreDefault()

    private val isDeferredStart: () -> Boolean = { CaldeDexToggles.isAdRepositoryDeferredStartEnabled() }
    private val tag = "${adType}(filler)"
    /**
     * Until saveRequest runs, the state comes from a disabled config with a zero cache range and
     * zero slots.
     */
    private var fillerState: FillerState<T> =
        fillerFactory.create(
            AdRequestConfig(
                priorityAdNetworks = emptyList(),
                fallbackAdNetworks = emptyList(),
                cacheRange = CacheRange(min = 0, max = 0),
                retryPolicy = RetryPolicy(delayMillis = 1000, backoff = 2, maxTimes = 2),
                slotLimit = SlotLimit(slots = 0),
                adType = adType,
                enabled = false,
            ),
        )

    private val scope: CoroutineScope = CoroutineScope(Job() + dispatchers.context)
    private val started = AtomicBoolean(false)
    /**
     * Both shown callers touch this list only while holding fillLock.
     */
    private val pendingFills = mutableListOf<String>()

    /**
     * Registering here lets cache expiry and removal trigger a refill through onExpired and
     * onRemoved.
     */
    init {
        cache.addListener(this)
    }

    override fun toString(): String = "AdRepositoryFillerServiceDefault"

    override suspend fun removeRequest(adNetworkId: String) {
        fillLock.withLock("") {
            fillerState.remove(adNetworkId)
            fillSlots()
        }
    }

    override suspend fun loadRequest(adNetworkId: String) {
        fillLock.withLock("") {
            // With deferred start, requests are kept until the filler has been started.
            if (isDeferredStart() && !started.get()) {
                pendingFills.add(adNetworkId)
            } else {
                fillerState.replay(adNetworkId)
            }
        }
    }

    override suspend fun saveRequest(item: AdRequestConfig) {
        Logger.e(tag) { "start filler with $item" }
        fillLock.withLock("") {
            // The earlier state is discarded, and started is set before the replay so later
            // loadRequest calls skip the queue.
            fillerState = fillerFactory.create(item)
            started.set(true)
            replayPendingFills()
            fillSlots()
        }
    }

    override fun onExpired(item: AdObject<T>) {
        // The cache callbacks are not suspend functions, so the work is launched on scope to take
        // the lock.
        scope.launch {
            fillLock.withLock("") {
                fillerState.remove(item.request.adNetworkId)
                // Unlike onRemoved, an expired id is requeued after removal so it is filled again.
                fillerState.requeue(item.request.adNetworkId)
                fillSlots()
            }
        }
    }

    override fun onRemoved(item: AdObject<T>) {
        scope.launch {
            fillLock.withLock("") {
                fillerState.remove(item.request.adNetworkId)
                fillSlots()
            }
        }
    }

    /**
     * Replays ids in arrival order, then empties the list, so an id queued twice is replayed
     * twice.
     */
    suspend fun replayPendingFills() {
        if (pendingFills.isEmpty()) return

        Logger.e(tag) { "replaying ${pendingFills.size} pending fills" }
        pendingFills.forEach { adNetworkId ->
            fillerState.replay(adNetworkId)
        }
        pendingFills.clear()
    }

    private suspend fun fillSlots() {
        metrics.resetDuration()
        // Cancelling first keeps a retry scheduled by an earlier attempt from also running.
        retryController.cancel()
        val slots = fillerState.start()
        if (slots != null) {
            slots.forEach { slot ->
                metrics.queuedFillLog(slot)
                // Loads are launched and not awaited, so fillLock is released while they are still
                // in flight.
                scope.launch { adRepository.loadRequest(slot) }
            }
        } else {
            waitAndRetry()
        }
    }

    private suspend fun waitAndRetry() {
        // A null delay schedules nothing, so slots stay unfilled until the next request, removal
        // or cache event.
        fillerState.nextDelay()?.let {
            scheduleRetry(it)
        }
    }

    private fun scheduleRetry(waitTime: Duration) {
        metrics.setDuration(waitTime.inWholeMilliseconds)
        Logger.e(tag) { "waiting to retry ${waitTime.toString(DurationUnit.SECONDS, 2)} seconds" }
        // The action takes fillLock itself because it runs later, outside the caller's lock; a 1.5
        // s wait records 1500 ms in metrics.
        retryController.retry(delayMillis = waitTime.inWholeMilliseconds, action = { fillLock.withLock("") { fillSlots() } })
    }

    suspend fun loadRequestAction(adNetworkId: String) {
        Logger.e(tag) { "load success $adNetworkId" }
        // The local copy keeps the update and settle on one state even if saveRequest swaps
        // fillerState meanwhile, since neither result handler takes fillLock.
        val fillerState = fillerState
        // Only a slot in RUNNING moves to IDLE, with its priority reset to NORMAL and its
        // timestamp set to now.
        fillerState.states.updateState(adNetworkId, SlotStatus.RUNNING, SlotStatus.IDLE) {
            it.update(priority = FillPriority.NORMAL, updatedAt = fillerState.clock.now())
        }
        fillerState.settle()
    }

    suspend fun handleLoadResult(
        adNetworkId: String,
        error: FailureReason,
    ) {
        Logger.e(tag) { "load failure $adNetworkId with error $error" }
        val fillerState = fillerState
        when (error) {
            is FailureReason.NoFill -> {
                if (fillerState.isEnabled()) {
                    fillerState.failLoad(adNetworkId)
                } else {
                    // When disabled, a no-fill marks the slot idle with NO_FILL priority and grows
                    // the backoff, instead of calling failLoad.
                    fillerState.states.updateState(adNetworkId, SlotStatus.RUNNING, SlotStatus.IDLE) {
                        it.update(priority = FillPriority.NO_FILL, updatedAt = fillerState.clock.now())
                    }
                    fillerState.retryDelay.backoff.increase()
                    fillerState.settle()
                }
            }
            else -> fillerState.failLoad(adNetworkId)
        }
    }
}
