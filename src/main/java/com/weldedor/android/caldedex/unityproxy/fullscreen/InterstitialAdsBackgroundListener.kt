/*
 * Wraps a UnityFullScreenListener so it can be registered as an InterstitialAds.Listener. Each of
 * the six callbacks keeps its placementId, converts any core entity into its DTO form and
 * re-dispatches the call through backgroundThreadExecutor. This lets the interstitial layer's
 * callback return as soon as the task is queued. The ordering and threading of the forwarded calls
 * are whatever that executor provides.
 */
package com.weldedor.android.caldedex.unityproxy.fullscreen

import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toDto
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.api.InterstitialAds
import java.util.concurrent.Executor

internal class InterstitialAdsBackgroundListener(
    private val interstitialListener: UnityFullScreenListener,
    private val backgroundThreadExecutor: Executor,
) : InterstitialAds.Listener {

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute { function() }
    }

    override fun onClicked(placementId: String) {
        runOnBackgroundThread {
            interstitialListener.onClicked(placementId)
        }
    }

    override fun onDismissed(placementId: String) {
        runOnBackgroundThread {
            interstitialListener.onDismissed(placementId)
        }
    }

    override fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnBackgroundThread {
            interstitialListener.onFailedToShow(placementId, showError.toDto())
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnBackgroundThread {
            // ImpressionDataDto.from is evaluated inside the queued task, so the conversion cost
            // and any exception it throws land on the background executor, not on the caller.
            interstitialListener.onImpression(placementId, ImpressionDataDto.from(impressionData))
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread {
            interstitialListener.onLoaded(placementId, LoadResultDto.from(loadResult))
        }
    }

    override fun onShowed(placementId: String) {
        runOnBackgroundThread {
            interstitialListener.onShowed(placementId)
        }
    }
}
