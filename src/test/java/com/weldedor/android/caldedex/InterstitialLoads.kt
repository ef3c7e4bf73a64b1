/*
 * Creates and loads a classic interstitial, then answers its first load callback; the show, click
 * and impression callbacks add nothing, so the answer is always a LoadResult or a LoadError.
 */
package com.weldedor.android.caldedex

import com.drabenex.caldedex.core.api.Interstitial
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import java.util.Collections

/** Loads a classic interstitial of the placement and answers how its load ended: its LoadResult or its LoadError. */
internal fun loadInterstitial(placementId: String): Any {
    // Synchronized because the callbacks may add to the list from another thread while the wait
    // reads it.
    val events = Collections.synchronizedList(mutableListOf<Any>())
    Interstitial.create(placementId).apply {
        setListener(object : Interstitial.Listener {
            override fun onLoaded(loadResult: LoadResult) { events += loadResult }
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { events += loadError }
            override fun onFailedToShow(showError: ShowError) = Unit
            override fun onShowed() = Unit
            override fun onClicked() = Unit
            override fun onDismissed() = Unit
            override fun onImpression(impressionData: ImpressionData) = Unit
        })
    }.load()
    // The first entry stays null until a load callback fires; callers cast the answer to the type
    // they expect.
    return AdSdkHost.await { events.firstOrNull() }
}
