package com.weldedor.android.caldedex.core.fullscreen

import android.app.Activity
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.domain.waterfall.entities.request.AdType
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.weldedor.android.caldedex.core.internal.FrequencyCapper
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds at most one auto-loading ad per placement.
 */
internal class FullscreenAds<T>(
    private val adFactory: AutoLoadingAdFactory<T>,
    private val cappingManager: FrequencyCapper,
) {
    private val adsByPlacement = ConcurrentHashMap<String, AutoLoadingFullscreen<T>>()

    /**
     * True if any placement currently holds a ready ad.
     */
    fun isReady(): Boolean = adsByPlacement.entries.any { it.value.isReady() }

    fun isReady(placement: String): Boolean = adsByPlacement[placement]?.isReady() == true
    fun isCapped(type: AdType, placement: String): Boolean =
        cappingManager.check(type, placement).capped.isNotEmpty()

    /**
     * Returns false only when the placement already exists and manual reloading is off. A new
     * placement is always created and loaded.
     */
    fun load(placement: String): Boolean =
        if (adsByPlacement.containsKey(placement)) {
            if (CaldeDexToggles.isFullscreenAdsManualReloadingEnabled.not()) {
                //unless explicitly enabled, manual reload calls are no-op
                false
            } else {
                adsByPlacement[placement]?.load()
                true
            }
        } else {
            val loadedAd = adFactory.create(placement)
            loadedAd.load()
            adsByPlacement[placement] = loadedAd
            true
        }

    fun loadedAd(placement: String): AutoLoadingFullscreen<T>? = adsByPlacement[placement]
        ?.takeIf { it.isReady() }

    /**
     * Show fullscreen ad.
     *
     * With `simplifiedNoReadyCheckOnShow` enabled (merged load/show):
     * - show picks the highest-ECPM candidate whose load previously succeeded (has cached LoadResult)
     * - ignores current isReady() (optimistic show)
     * - falls back to all candidates when none has a LoadResult
     *
     * With `simplifiedNoReadyCheckOnShow` disabled:
     * - show picks the highest-ECPM candidate among ready ads
     * - returns ShowError.Loading if none are ready
     */
    fun show(
        activity: Activity,
        tag: String? = null,
    ): Either<ShowError, Unit> {
        // With no placement requested yet, NotRequested is returned before any toggle is read.
        if (adsByPlacement.isEmpty()) return error(ShowError.NotRequested)

        val adToShow = if (!CaldeDexToggles.simplifiedNoReadyCheckOnShow) {
            // Legacy path: requires isReady
            adsByPlacement.values.filter { it.isReady() }.maxByOrNull { it.ecpm }
        } else {
            // Merged contract
            val eligible = adsByPlacement.values.filter { it.loadResult != null }
            // Example: A (ecpm 0.5, loaded) and B (ecpm 0, no result) gives A. With no results at
            // all, every ad is a candidate and maxByOrNull keeps the first highest ecpm in map
            // iteration order.
            val pool = eligible.ifEmpty { adsByPlacement.values.toList() }
            pool.maxByOrNull { it.ecpm }
        } ?: return error(ShowError.Loading)

        // Success only means the show was handed to the ad, not that it was displayed.
        adToShow.show(activity, tag)
        return success(Unit)
    }

    /**
     * Show fullscreen ad for specified placement.
     *
     * With `simplifiedNoReadyCheckOnShow` enabled: optimistic show, no readiness check.
     * With flag disabled: returns Loading if not currently ready.
     */
    fun show(
        placement: String,
        activity: Activity,
        tag: String? = null,
    ): Either<ShowError, Unit> {
        val ad = adsByPlacement[placement] ?: return error(ShowError.NotRequested)

        // With the toggle on, a not-ready ad is still asked to show.
        if (!CaldeDexToggles.simplifiedNoReadyCheckOnShow && !ad.isReady()) {
            return error(ShowError.Loading)
        }

        ad.show(activity, tag)
        return success(Unit)
    }
}
