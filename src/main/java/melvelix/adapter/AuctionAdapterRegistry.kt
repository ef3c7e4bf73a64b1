/*
 * Maps auction IDs to weakly held banner adapters so impression data reaches the adapter that
 * loaded that auction's ad; adapters register on a successful load and unregister on destroy.
 */
package melvelix.adapter

import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

// Routes impression data to the banner adapter that loaded the ad for the same auction.
internal object AuctionAdapterRegistry {

    /**
     * A weak reference lets an adapter be garbage collected without unregistering; a collected
     * entry then yields null and nobody is notified.
     */
    private val adaptersByAuctionId = ConcurrentHashMap<String, WeakReference<MelveLixBannerAdapter>>()

    fun dispatchImpression(impressionData: LevelPlayImpressionData) {
        val auctionId = impressionData.auctionId
        // remove() makes delivery one-shot per auction ID, so a second impression with the same ID
        // finds no adapter.
        adaptersByAuctionId.remove(auctionId)?.get()?.notifyImpression(impressionData)
    }

    fun registerAdapter(auctionId: String, adapter: MelveLixBannerAdapter) {
        adaptersByAuctionId[auctionId] = WeakReference(adapter)
    }

    fun unregisterAdapter(adapter: MelveLixBannerAdapter) {
        // Removing during this loop is allowed because ConcurrentHashMap iterators do not throw on
        // concurrent changes.
        adaptersByAuctionId.entries.forEach { (key, weakRef) ->
            if (weakRef.get() == adapter) {
                adaptersByAuctionId.remove(key)
            }
        }
    }
}
