/*
 * Fans banner events out to every registered listener, running each add, remove and dispatch as a
 * new coroutine on the given context, which is the main dispatcher by default. With a
 * single-threaded context like the default, the listener set is only changed and iterated on that
 * thread, so a listener added just before an event is in place once that event's coroutine runs.
 * Each listener call goes through safeCall under the BANNER-EXCEPTION category.
 */
package com.weldedor.android.caldedex.core.banner

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.safeCall
import com.weldedor.android.caldedex.core.api.BannerAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BannerEventNotifier(private val coroutineContext: CoroutineContext = Dispatchers.Main) : BannerAds.Listener {

    internal val listeners = mutableSetOf<BannerAds.Listener>()

    private val bannerExceptionCategory = Category("BANNER-EXCEPTION")

    /**
     * Exposes the private category as Category.bannerException, so the safeCall sites below can
     * name it like any other category.
     */
    internal val Category.Companion.bannerException: Category
        get() = bannerExceptionCategory

    fun addListener(listener: BannerAds.Listener) {
        runOnMainThread {
            listeners.add(listener)
        }
    }

    /**
     * Callbacks run later on the context, not inside this call, so the caller never waits on
     * listeners.
     */
    override fun onClicked(placementId: String) {
        runOnMainThread {
            listeners.forEach { listener ->
                safeCall(Category.bannerException) {
                    listener.onClicked(placementId)
                }
            }
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnMainThread {
            listeners.forEach { listener ->
                safeCall(Category.bannerException) {
                    listener.onImpression(placementId, impressionData)
                }
            }
        }
    }

    override fun onLoaded(placementId: String, result: LoadResult) {
        runOnMainThread {
            listeners.forEach { listener ->
                safeCall(Category.bannerException) {
                    listener.onLoaded(placementId, result)
                }
            }
        }
    }

    fun removeListener(listener: BannerAds.Listener) {
        runOnMainThread {
            listeners.remove(listener)
        }
    }

    /**
     * Builds a throwaway scope on every call and keeps no Job, so launched work cannot be
     * cancelled from here and is not tied to any lifecycle.
     */
    private fun runOnMainThread(block: () -> Unit) {
        CoroutineScope(coroutineContext).launch {
            block()
        }
    }
}
