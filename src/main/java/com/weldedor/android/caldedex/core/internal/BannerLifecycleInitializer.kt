/*
 * Pauses and resumes a banner based on two flows: the app lifecycle state from the holder's
 * storage and the banner's own show state. The banner counts as visible only when the app is in
 * the foreground and the banner is shown.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.api.Banner
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class BannerLifecycleInitializer(
    private val holder: BannerAdHolder,
    private val banner: Banner
) {

    /**
     * Each combined value is logged before deduplication, but only real changes call resume or
     * pause. An error is logged and then ends collection. Returns the launched Job.
     */
    fun initialize(scope: CoroutineScope) =
        holder.storage.appLifecycleState.combine(
            banner.viewable.beingShownFlow
        ) { state, beingShown -> state == AppLifecycleState.Foreground && beingShown == BannerShowState.Shown }
            .onEach { visible ->
                CaldeDexLogger.debug(Category.bannerLifecycle) { "Banner lifecycle handler - Received visibility change: $visible" }
            }
            .distinctUntilChanged()
            .onEach { if (it) banner.resume() else banner.pause() }
            .catch { CaldeDexLogger.error(Category.bannerLifecycle) { "Banner lifecycle handler error: $it" } }
            .launchIn(scope)
}
