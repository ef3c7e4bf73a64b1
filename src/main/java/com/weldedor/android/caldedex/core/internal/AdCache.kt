package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.caldedex.core.domain.mediation.adapters.Expirable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One format's cache of the ad repository: its loaded ads, the highest eCPM first. Its listeners
 * hear each ad added (a new listener at once of the best one held), taken ([poll]) or expired.
 */
internal class AdCache : PromiseCache {
    private val ads = CopyOnWriteArrayList<AdCacheService>()
    private val listeners = CopyOnWriteArrayList<PromiseCache.Listener>()

    override fun add(listener: PromiseCache.Listener) {
        listeners += listener
        peek()?.let { listener.onAdded(it) }
    }

    /** Adds a loaded ad; an ad that expires leaves the cache. */
    override fun addListener(adCacheService: AdCacheService): Boolean {
        synchronized(this) {
            val index = ads.indexOfFirst { it.instance.ecpm < adCacheService.instance.ecpm }
            ads.add(if (index < 0) ads.size else index, adCacheService)
        }
        (adCacheService.loadable as? Expirable)?.expirationListener = AdapterExpirationListener {
            if (ads.remove(adCacheService)) {
                adCacheService.loadable.destroy()
                listeners.forEach { it.onExpired(adCacheService.instance) }
            }
        }
        listeners.forEach { it.onAdded(adCacheService.instance) }
        return true
    }

    override fun getAll(): ArrayList<AdCacheService> = ArrayList(ads)

    override fun isEmpty(): Boolean = ads.isEmpty()

    override fun peek(): AdCacheService.AdInstance? = ads.firstOrNull()?.instance

    override fun poll(): AdCacheService? {
        val ad = synchronized(this) { ads.firstOrNull()?.also { ads.remove(it) } } ?: return null
        listeners.forEach { it.onRemoved(ad.instance) }
        return ad
    }

    override fun removeListener(listener: PromiseCache.Listener) {
        listeners -= listener
    }

    override fun size(): Int = ads.size
}
