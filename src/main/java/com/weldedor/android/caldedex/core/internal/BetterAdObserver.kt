/*
 * Hands out an ad taken from a PromiseCache and, until one is taken, relays cache updates to a
 * listener. setListener starts observing: when the toggle is on, it builds a BetterAdNotification
 * over the single cache, replays the cache's latest entry into it and registers it.
 * onAdLoadChanged then swaps the held promise and forwards the update. getLoadable ends
 * observation first and then drains the cache until an entry is usable. stop clears the listener
 * and detaches in the same way.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable
import com.drabenex.caldedex.core.domain.mediation.adapters.Showable
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

/**
 * Wraps a [PromiseCache] and its [ImpressionInfo] promise.
 * Also implements [AdEventObserver] to receive cache-change notifications from [BetterAdNotification].
 *
 * Forward path ([getLoadable]): stops observing, walks the cache, returns the
 * first ready instance as [Loadable], and updates the promise to match.
 */
internal class BetterAdObserver(
    private val waterfall: PromiseCache,
    promise: ImpressionInfo,
    private val onSelect: ((CacheInstance) -> Unit)?,
) : AdController, ClosableLoadedAd, AdEventObserver {
    private var promise: ImpressionInfo = promise
    /**
     * Starts as EmptyLoadable and keeps the last selected ad, so if getLoadable finds nothing
     * ready it returns whatever was held before.
     */
    private var loadable: Loadable = EmptyLoadable()
    private var listener: FullscreenAdLoadChangeListener? = null
    private var notification: BetterAdNotification? = null

    override fun setListener(listener: FullscreenAdLoadChangeListener) {
        this.listener = listener
        startObserving()
    }

    override fun getLoadable(): Loadable {
        stopObserving()
        selectReadyAd()?.let { selected ->
            loadable = selected.loadable
            selected.resolveImpression()
            promise = selected.impression
        }
        CaldeDexLogger.debug(Logger.category) { "AdPromiseFullscreen calling cacheService" }
        return loadable
    }

    // Fullscreen ads that are no longer ready are reported, destroyed and skipped.
    private fun selectReadyAd(): CacheInstance? {
        // Each pass polls the next entry, and a null from poll ends the loop with a null result.
        var current = waterfall.poll()
        while (current != null) {
            current.resolveImpression()
            val adType = current.impression.adType
            // Banner and native entries are accepted without a readiness check; fullscreen entries
            // must be Showable and report isReady true, so a fullscreen loadable that is not
            // Showable is rejected.
            when (adType) {
                AdType.BANNER -> return current
                AdType.INTERSTITIAL, AdType.REWARDED, AdType.APP_OPEN, -> {
                    val isReady = (current.loadable as? Showable)?.isReady() == true
                    if (isReady) return current
                }

                AdType.NATIVE -> return current
            }
            // A rejected entry goes to onSelect before its loadable is destroyed; for example, if
            // the first polled interstitial is not ready and the second is, onSelect sees only the
            // first.
            onSelect?.invoke(current)
            CaldeDexLogger.warning(Logger.category) { " $adType - no longer available $current" }
            current.loadable.destroy()
            current = waterfall.poll()
        }
        return null
    }

    private fun startObserving() {
        // Without a current response there is no request id to key the notification on, so nothing
        // is observed.
        val response = promise.currentResponse() ?: return
        val firstResponse = ImpressionRequestId(response.requestId, response.source.id)
        val created = if (CaldeDexToggles.isBetterAdLoadNotificationEnabled) {
            BetterAdNotification(
                listOf(waterfall),
                firstResponse,
            )
        } else {
            null
        }
        created?.apply {
            this@BetterAdObserver.notification = this
            observer = this@BetterAdObserver
            // The latest entry is replayed through onAdded before registering, so an ad already in
            // the cache is reported without waiting for a change.
            caches.forEach { cache -> cache.latest()?.let { onAdded(it) } }
            caches.forEach { cache -> cache.addObserver(this) }
            CaldeDexLogger.debug(Logger.category) { "BetterAdObserver started" }
        }
    }

    private fun stopObserving() {
        // Unregisters from every cache and clears the notification's back-reference to this
        // object.
        notification?.let { current ->
            current.caches.forEach { cache -> cache.removeObserver(current) }
            current.observer = null
        }
        notification = null
        CaldeDexLogger.debug(Logger.category) { "BetterAdObserver stopped" }
    }

    override fun onAdLoadChanged(update: ImpressionInfo) {
        CaldeDexLogger.info(Logger.category) { buildString { append("Update value ").append(promise.currentResponse()?.let { ImpressionRequestId(it.requestId, it.source.id) }).append(" to ").append(update.currentResponse()?.let { ImpressionRequestId(it.requestId, it.source.id) }) } }
        // Replacing the promise here makes getImpression reflect the update even before
        // getLoadable runs.
        promise = update
        listener?.onAdLoadChanged(update)
    }

    override fun stop() {
        // Calling stop again only logs, because notification is already null.
        listener = null
        stopObserving()
    }

    override fun getImpression(): ImpressionInfo = promise

    override fun getCurrentLoadable(): Loadable = loadable
}
