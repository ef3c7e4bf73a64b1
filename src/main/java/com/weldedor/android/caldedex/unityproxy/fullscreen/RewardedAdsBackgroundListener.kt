/*
 * Adapts the core rewarded-ads listener to a Unity-side listener by wrapping every callback in a
 * task and handing it to the injected executor, so the Unity listener runs on that executor's
 * thread rather than the caller's. Show errors, impression data and load results are converted to
 * DTOs inside the task, so the conversion also runs on the executor. The class holds no state
 * besides the target listener and the executor.
 */
package com.weldedor.android.caldedex.unityproxy.fullscreen

import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toDto
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.weldedor.android.caldedex.core.api.RewardedAds
import java.util.concurrent.Executor

internal class RewardedAdsBackgroundListener(
    private val rewardedListener: UnityRewardedAdsListener,
    private val backgroundThreadExecutor: Executor
) : RewardedAds.Listener {

    /**
     * Inline with crossinline, so each callback's lambda goes straight into the Runnable given to
     * the executor; the callback returns once the executor accepts the task, and delivery order
     * follows the executor.
     */
    private inline fun runOnBackgroundThread(crossinline function: () -> Unit) {
        backgroundThreadExecutor.execute { function() }
    }

    override fun onClicked(placementId: String) {
        runOnBackgroundThread { rewardedListener.onClicked(placementId) }
    }

    override fun onDismissed(placementId: String) {
        runOnBackgroundThread { rewardedListener.onDismissed(placementId) }
    }

    override fun onEarnedReward(placementId: String) {
        // Queued like the other callbacks: it reaches the Unity listener on the executor's thread,
        // after events already waiting on the executor.
        runOnBackgroundThread { rewardedListener.onEarnedReward(placementId) }
    }

    override fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnBackgroundThread { rewardedListener.onFailedToShow(placementId, showError.toDto()) }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        // The DTO is built when the task runs, not when the SDK calls back, so it reads the
        // impression data at that later moment.
        runOnBackgroundThread { rewardedListener.onImpression(placementId, ImpressionDataDto.from(impressionData)) }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread { rewardedListener.onLoaded(placementId, LoadResultDto.from(loadResult)) }
    }

    override fun onShowed(placementId: String) {
        runOnBackgroundThread { rewardedListener.onShowed(placementId) }
    }
}
