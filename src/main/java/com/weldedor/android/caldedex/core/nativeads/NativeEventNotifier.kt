/*
 * Fans each native-ad callback out to every registered listener, tagged with its placement id.
 * Adding, removing and each notification are all launched as coroutines on the context given at
 * construction, which is Dispatchers.Main by default. Because of this, the listener set is only
 * read and changed inside those coroutines. Each call returns before its work runs.
 */
package com.weldedor.android.caldedex.core.nativeads

import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.api.NativeAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class NativeEventNotifier(context: CoroutineContext = Dispatchers.Main) : NativeAds.Listener {
    private val scope = CoroutineScope(context)
    /**
     * A set, so adding the same listener twice registers it once, and removing it once drops it.
     */
    private val listeners = mutableSetOf<NativeAds.Listener>()

    /**
     * The add itself is launched, so a listener added now may miss an event whose coroutine runs
     * first.
     */
    fun addListener(listener: NativeAds.Listener) {
        runOnMainThread { listeners.add(listener) }
    }

    override fun onClicked(placementId: String) {
        runOnMainThread { listeners.forEach { it.onClicked(placementId) } }
    }

    override fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnMainThread { listeners.forEach { it.onFailedToShow(placementId, showError) } }
    }

    override fun onImpression(
        placementId: String,
        impressionData: ImpressionData
    ) {
        runOnMainThread { listeners.forEach { it.onImpression(placementId, impressionData) } }
    }

    override fun onLoaded(
        placementId: String,
        loadResult: LoadResult
    ) {
        runOnMainThread { listeners.forEach { it.onLoaded(placementId, loadResult) } }
    }

    override fun onShowed(placementId: String) {
        runOnMainThread { listeners.forEach { it.onShowed(placementId) } }
    }

    fun removeListener(listener: NativeAds.Listener) {
        runOnMainThread { listeners.remove(listener) }
    }

    /**
     * Despite its name, this runs on whatever context the scope was built with, and it does not
     * wait for the block to finish.
     */
    private fun runOnMainThread(function: () -> Unit) {
        scope.launch { function() }
    }
}
