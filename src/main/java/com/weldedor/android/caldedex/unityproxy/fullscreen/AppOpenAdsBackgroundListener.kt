/*
 * Adapts a UnityFullScreenListener to AppOpenAds.Listener by forwarding each callback with the
 * same placementId. Core entities are mapped to DTOs: ShowError through toDto, and ImpressionData
 * and LoadResult through their from factories. Every forward is wrapped in a task for
 * backgroundThreadExecutor, so the callback returns once the task is handed off. The wrapped
 * listener then runs wherever that executor places it, in the order the executor chooses.
 */
package com.weldedor.android.caldedex.unityproxy.fullscreen

import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toDto
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.api.AppOpenAds
import java.util.concurrent.Executor

internal class AppOpenAdsBackgroundListener(
    private val appOpenListener: UnityFullScreenListener,
    private val backgroundThreadExecutor: Executor,
) : AppOpenAds.Listener {

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute { function() }
    }

    override fun onClicked(placementId: String) {
        runOnBackgroundThread {
            appOpenListener.onClicked(placementId)
        }
    }

    override fun onDismissed(placementId: String) {
        runOnBackgroundThread {
            appOpenListener.onDismissed(placementId)
        }
    }

    override fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnBackgroundThread {
            // The mapping sits inside the task, so it runs on the background executor rather than
            // on the thread that delivered the callback.
            appOpenListener.onFailedToShow(placementId, showError.toDto())
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnBackgroundThread {
            appOpenListener.onImpression(placementId, ImpressionDataDto.from(impressionData))
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread {
            appOpenListener.onLoaded(placementId, LoadResultDto.from(loadResult))
        }
    }

    override fun onShowed(placementId: String) {
        runOnBackgroundThread {
            appOpenListener.onShowed(placementId)
        }
    }
}
