/*
 * Watches several ad caches for an ad better than the default impression, and builds the
 * fullscreen loadable when a load is requested. setListener stops any earlier observation and
 * starts a new one. startObserving creates a BetterAdNotification over every source cache, seeded
 * with the default's selected instance. That notification holds this class as its observer, and
 * onValueUpdated stores each pushed impression and forwards it to the listener. load ends
 * observation, snapshots all caches, and lets the selector pick a chain. It then keeps the wrapped
 * result as the new state.
 */
package com.drabenex.caldedex.core.domain.adprovider.adrepository.fill

import com.drabenex.caldedex.core.domain.core.getValue
import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.internal.AdController
import com.weldedor.android.caldedex.core.internal.AdCacheType
import com.weldedor.android.caldedex.core.internal.AdEventObserver
import com.weldedor.android.caldedex.core.internal.AdRequestStore
import com.weldedor.android.caldedex.core.internal.AdSelection
import com.weldedor.android.caldedex.core.internal.BetterAdNotification
import com.weldedor.android.caldedex.core.internal.ClosableLoadedAd
import com.weldedor.android.caldedex.core.internal.CoroutineDispatchers
import com.weldedor.android.caldedex.core.internal.EmptyLoadable
import com.weldedor.android.caldedex.core.internal.FullscreenAdLoadChangeListener
import com.weldedor.android.caldedex.core.internal.ImpressionInfo
import com.weldedor.android.caldedex.core.internal.Logger2
import com.weldedor.android.caldedex.core.internal.PromiseCache
import com.weldedor.android.caldedex.core.internal.SelectionStrategy
import com.weldedor.android.caldedex.core.internal.ViewabilityConfigurationService
import kotlinx.coroutines.CoroutineScope

class BetterAdObserver(
    private val adUnit: AdCacheType,
    private val sources: LinkedHashMap<AdCacheType, PromiseCache>,
    private val fallbacks: LinkedHashMap<AdCacheType, AdRequestStore>,
    private val candidates: List<AdSelection.Candidate>,
    private val scope: CoroutineScope,
    private val defaultValue: ImpressionInfo,
    private val selector: SelectionStrategy,
    private val placement: String,
    private val timer: ViewabilityConfigurationService,
    private val retryPolicy: CoroutineDispatchers,
) : AdController, ClosableLoadedAd, AdEventObserver {
    private var listener: FullscreenAdLoadChangeListener? = null
    private var state: Loadable = EmptyLoadable()
    private var cachedValue: Any? = null
    /**
     * Non-null only between startObserving and stopObserving; it remembers which caches it is
     * registered on so they can be unsubscribed.
     */
    private var notifier: BetterAdNotification? = null

    /**
     * Last impression pushed by the notification or produced by load; while null, currentValue
     * falls back to defaultValue.
     */
    private var value: ImpressionInfo? = null
    override val currentValue: ImpressionInfo
        get() = value ?: defaultValue

    /**
     * Stopping first keeps a second notification from being registered on the same caches;
     * restarting seeds it with what the caches hold now.
     */
    override fun setListener(listener: FullscreenAdLoadChangeListener) {
        this.listener = listener
        stopObserving()
        startObserving()
    }

    override val loadable: Loadable
        get() = state

    /**
     * Only unsubscribes and drops the listener; value and state stay as they were.
     */
    override fun release() {
        listener = null
        stopObserving()
    }

    private fun startObserving() {
        // Without a selected instance in the default there is nothing to compare against, so no
        // notification is created and notifier stays null.
        val selectedInstance = defaultValue.findSelectedInstance() ?: return

        val previous = selectedInstance.toInstanceValue()
        val caches = sources.values.toList()
        val newNotifier = if (!CaldeDexToggles.isBetterAdLoadNotificationEnabled()) {
            null
        } else {
            BetterAdNotification(caches, previous)
        }

        newNotifier?.let { notifier ->
            this.notifier = notifier
            notifier.observer = this

            // Each cache's current head entry is fed in first, and only then is the notification
            // subscribed for later changes.
            for (cache in notifier.caches) {
                cache.peek()?.let { notifier.onAdded(it) }
            }
            for (cache in notifier.caches) {
                cache.addListener(notifier)
            }

            CaldeDexLogger.debug(tag = Logger2.category) { "BetterAdObserver started" }
        }
    }

    /**
     * With no notification active this only logs.
     */
    private fun stopObserving() {
        notifier?.let { notifier ->
            for (cache in notifier.caches) {
                cache.removeListener(notifier)
            }

            notifier.observer = null
        }

        notifier = null

        CaldeDexLogger.debug(tag = Logger2.category) { "BetterAdObserver stopped" }
    }

    override fun onValueUpdated(value: ImpressionInfo) {
        CaldeDexLogger.info(tag = Logger2.category) {
            "Update value ${this.value?.findSelectedInstance()?.toInstanceValue()} to ${value.findSelectedInstance()?.toInstanceValue()}"
        }
        this.value = value

        listener?.onAdLoadChanged(value)
    }

    override fun load(): Loadable {
        // Observation ends before loading so no later push can replace value after the load sets
        // it.
        stopObserving()

        // Maps each cache type to all its entries and drops empty caches; if only two of three
        // caches hold entries, peeked has two keys.
        val peeked = sources
            .mapValues { cache -> cache.value.getAll() }
            .filterValues { it.isNotEmpty() }
        // First entry of this unit's own cache, or null when that cache is empty and was filtered
        // out.
        val peekedTarget = peeked[adUnit]?.firstOrNull()?.value?.toInstanceValue()

        // With a selector result, its chain order is used and the cache is cleared only for the
        // CACHE_CLEARING unit; otherwise the chain is just this unit and no clearing.
        val (selection, clearCache) = selector.select(candidates, peekedTarget, peeked)?.let {
            LoadableSelection(it.chainOrder, it, sources, fallbacks, scope, placement) to (adUnit == AdCacheType.CACHE_CLEARING)
        } ?: (LoadableSelection(listOf(adUnit), null, sources, fallbacks, scope, placement) to false)

        // If the selection yields no value, state is left unchanged, so the previous loadable
        // (initially EmptyLoadable) is returned.
        getValue(selection())?.let {
            state = IAFFullscreenLoadable(
                result = it,
                loadableSelection = selection,
                scope = scope,
                fallbacks = fallbacks,
                clearCache = clearCache,
                betterVideoCompletionTimer = timer,
                activeHolder = AdHolder(adUnit),
                retryPolicy = retryPolicy,
            ).apply {
                cachedValue = this@BetterAdObserver.cachedValue
            }
            // Makes currentValue report the impression that was actually loaded.
            value = it.impression
        }

        return state
    }
}
