/*
 * Wraps a core SDK rewarded ad so that commands run on a main-thread executor and SDK callbacks
 * reach a Unity listener on a background executor. create, destroy, load and show each post a
 * block to mainThreadExecutor, and that block uses rewarded. isReady and isAdSpaceCapped read
 * rewarded directly on the calling thread. create must come first, because the other posted blocks
 * assume rewarded is set and they run in whatever order mainThreadExecutor executes them.
 */
package com.drabenex.android.caldedex.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toDto
import com.drabenex.android.caldedex.unityproxy.dto.toErrorDto
import com.drabenex.android.caldedex.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.drabenex.caldedex.core.api.Rewarded as BaseRewarded
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.PrebiddingResults
import com.drabenex.caldedex.core.api.entities.ShowError
import java.util.concurrent.Executor

class Rewarded(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * Volatile so that the assignment made inside create's posted block is visible to isReady and
     * isAdSpaceCapped on other threads.
     */
    @Volatile
    private lateinit var rewarded: BaseRewarded

    /**
     * The block that assigns rewarded also wraps rewardedListener in BackgroundRewardedListener
     * and attaches it to the new ad.
     */
    fun create(placementId: String, rewardedListener: UnityRewardedListener) {
        runOnUiThread {
            rewarded = BaseRewarded.create(placementId).apply {
                setListener(BackgroundRewardedListener(rewardedListener))
            }
        }
    }

    fun destroy() {
        runOnUiThread {
            rewarded.destroy()
        }
    }

    /**
     * This runs on the caller's thread, not through the main executor, so it reads rewarded
     * directly. Calling it before create's posted block has run returns false.
     */
    fun isAdSpaceCapped(adSpace: String): Boolean {
        if (!::rewarded.isInitialized) return false
        return rewarded.isAdSpaceCapped(adSpace)
    }

    fun isReady(): Boolean {
        // Uses the same initialization guard as isAdSpaceCapped, so this returns false until
        // create's posted block has assigned rewarded.
        if (!::rewarded.isInitialized) return false
        return rewarded.isReady()
    }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // A null customProperties falls through to the no-argument load; otherwise the DTO is
            // converted with toCustomProperties first.
            customProperties?.let {
                rewarded.load(it.toCustomProperties())
            } ?: run {
                rewarded.load()
            }
        }
    }

    fun show(activity: Activity) {
        // The only value returned is the Unit from runOnUiThread; the show itself happens later on
        // the executor.
        return runOnUiThread {
            rewarded.show(activity)
        }
    }

    fun show(activity: Activity, adSpace: String) {
        runOnUiThread {
            rewarded.show(activity, adSpace)
        }
    }

    // Forwards SDK callbacks to the Unity listener on the background executor.
    private inner class BackgroundRewardedListener(private val rewardedListener: UnityRewardedListener) : BaseRewarded.Listener {

        override fun onClicked() {
            runOnBackgroundThread {
                rewardedListener.onClicked()
            }
        }

        override fun onDismissed() {
            runOnBackgroundThread {
                rewardedListener.onDismissed()
            }
        }

        override fun onEarnedReward() {
            runOnBackgroundThread {
                rewardedListener.onEarnedReward()
            }
        }

        override fun onFailedToLoad(loadError: LoadError, result: LoadResult?) {
            // Both DTO conversions run inside the posted block, so they happen on the background
            // executor; a null result is passed on as null.
            runOnBackgroundThread {
                rewardedListener.onFailedToLoad(loadError.toErrorDto(), result?.let {
                    LoadResultDto.from(it)
                })
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                rewardedListener.onFailedToShow(showError.toDto())
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                rewardedListener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                // extras is handed to the listener unchanged, next to the converted LoadResultDto.
                rewardedListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
            }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // Each prebid result is converted and the list becomes an array; an empty results
                // list yields an empty array.
                rewardedListener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }.toTypedArray())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread {
                rewardedListener.onShowed()
            }
        }
    }

    /**
     * Both helpers pass the block straight to an executor supplied through the constructor. The
     * constructor parameters therefore decide which threads run commands and callbacks.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block()
        }
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute {
            block()
        }
    }
}
