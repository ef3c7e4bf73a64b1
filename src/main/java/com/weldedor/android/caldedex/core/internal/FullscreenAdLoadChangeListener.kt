/*
 * Reacts to a fullscreen ad's load changes by logging the newly selected instance. It then
 * forwards the mapped impression info to the load listener on the ad's coroutine scope.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Level
import kotlinx.coroutines.launch

internal class FullscreenAdLoadChangeListener(
    private val fullscreen: FullscreenAd
) : AdEventObserver {

    override fun onAdLoadChanged(info: ImpressionInfo) {
        // Falls back to "unknown" when there is no current ad or lifecycle.
        val lid = fullscreen.currentAd?.impressionInfo()?.adLifecycle?.lifecycleId ?: "unknown"
        fullscreen.logger.log(Level.INFO) { fullscreen.buildLoadedMessage(lid, info) }
        fullscreen.scope.launch { fullscreen.loadListener?.onLoaded(info.map()) }
    }

    private fun FullscreenAd.buildLoadedMessage(
        lid: String,
        info: ImpressionInfo
    ) = buildString {
        append("${adType.longName} (lid:${lid}) ")
        val selected = info.findSelectedInstance()
        // Without a selected instance the log shows ecpm 0.0 and network unknown.
        val ecpm = selected?.ecpm ?: 0f
        val nw = selected?.mappedSubNetwork ?: "unknown"
        append("Ad loaded changed - New: ${nw} (ecpm: $ecpm)")
    }
}
