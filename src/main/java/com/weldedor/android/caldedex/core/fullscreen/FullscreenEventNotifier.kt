/*
 * Fans fullscreen ad events out to the registered public listeners. Every public method, adding
 * and removing listeners included, only wraps its work in a task for the executor. With the
 * default MainThreadExecutor, the listener set is therefore changed and iterated only on the main
 * thread, in post order. Listeners are called in the order they were added.
 */
package com.weldedor.android.caldedex.core.fullscreen

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.api.FullscreenListener
import java.util.LinkedHashSet
import java.util.concurrent.Executor

internal class FullscreenEventNotifier<T : FullscreenListener>(
    private val executor: Executor = MainThreadExecutor(),
) {
    /**
     * Adding the same listener twice keeps one entry. The set is internal so the rewarded
     * extension can iterate it, and it should be touched only inside executor tasks.
     */
    internal val listeners: MutableSet<T> = LinkedHashSet()

    /**
     * The add is queued like any event, so it misses events that were posted before it.
     */
    fun addListener(listener: T) =
        runOnMainThread { doAddListener(listener) }

    fun onClicked(placement: String) =
        runOnMainThread { doOnClicked(placement) }

    fun onDismissed(placement: String) =
        runOnMainThread { doOnDismissed(placement) }

    fun onFailedToShow(placement: String, showError: ShowError) =
        runOnMainThread { doOnFailedToShow(placement, showError) }

    fun onImpression(placement: String, data: ImpressionData) =
        runOnMainThread { doOnImpression(placement, data) }

    fun onLoaded(placement: String, loadResult: LoadResult) =
        runOnMainThread { doOnLoaded(placement, loadResult) }

    fun onShowed(placement: String) =
        runOnMainThread { doOnShowed(placement) }

    /**
     * Because removal is queued, a listener that removes itself during a callback doesn't change
     * the set while forEach is iterating it.
     */
    fun removeListener(listener: T) =
        runOnMainThread { doRemoveListener(listener) }

    /**
     * Internal so that extension functions can post their own events.
     */
    internal fun runOnMainThread(task: () -> Unit) {
        executor.execute { task() }
    }

    private fun doAddListener(listener: T) {
        listeners.add(listener)
    }

    private fun doRemoveListener(listener: T) {
        listeners.remove(listener)
    }

    private fun doOnClicked(placement: String) =
        listeners.forEach { listener ->
            listener.onClicked(placement)
        }

    private fun doOnDismissed(placement: String) =
        listeners.forEach { listener ->
            listener.onDismissed(placement)
        }

    private fun doOnLoaded(placement: String, loadResult: LoadResult) =
        listeners.forEach { listener ->
            listener.onLoaded(placement, loadResult)
        }

    private fun doOnShowed(placement: String) =
        listeners.forEach { listener ->
            listener.onShowed(placement)
        }

    private fun doOnFailedToShow(placement: String, showError: ShowError) =
        listeners.forEach { listener ->
            listener.onFailedToShow(placement, showError)
        }

    private fun doOnImpression(placement: String, data: ImpressionData) =
        listeners.forEach { listener ->
            listener.onImpression(placement, data)
        }
}
