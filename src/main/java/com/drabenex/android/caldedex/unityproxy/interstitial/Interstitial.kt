/*
 * Wraps one core interstitial ad for Unity and routes its calls and events across two threads.
 * create must be called first: it builds the core ad and attaches a listener on the main thread.
 * load, show and destroy also post their work there, so when they are called after create their
 * blocks run after its block, in call order. isReady and isAdSpaceCapped instead read the ad
 * directly on the caller's thread. Every core event is converted to DTOs and forwarded to the
 * Unity listener on the background executor.
 */
package com.drabenex.android.caldedex.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toDto
import com.drabenex.android.caldedex.unityproxy.dto.toErrorDto
import com.drabenex.android.caldedex.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.PrebiddingResults
import com.drabenex.caldedex.core.api.entities.ShowError
import java.util.concurrent.Executor
import com.drabenex.caldedex.core.api.Interstitial as CoreInterstitial

/**
 * Both executors default to the shared singletons; passing others lets a caller choose where the
 * ad work and the listener callbacks run.
 */
class Interstitial(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * The field is written on the main thread by create's block but read by isReady and
     * isAdSpaceCapped from any thread. load, show and destroy read it without a guard, so they
     * need create to have been called before them.
     */
    @Volatile
    private lateinit var interstitial: CoreInterstitial

    fun create(placementId: String, interstitialListener: UnityInterstitialListener) {
        runOnUiThread {
            interstitial = CoreInterstitial.create(placementId)
            // Wrapping the Unity listener moves every core event off the calling thread and onto
            // the background executor.
            interstitial.setListener(BackgroundInterstitialListener(interstitialListener))
        }
    }

    /**
     * Reads the core ad directly on the calling thread. Before the block posted by create has run it
     * returns false.
     */
    fun isReady(): Boolean {
        if (!::interstitial.isInitialized) return false
        return interstitial.isReady()
    }

    fun isAdSpaceCapped(adSpace: String): Boolean {
        // Same guard as isReady: until create's block has run, any ad space counts as not capped.
        if (!::interstitial.isInitialized) return false
        return interstitial.isAdSpaceCapped(adSpace)
    }

    fun load(customPropertiesDto: CustomPropertiesDto?) {
        runOnUiThread {
            // A null DTO loads without custom properties; otherwise the DTO is converted on the
            // main thread and passed to load.
            customPropertiesDto?.let {
                interstitial.load(customPropertiesDto.toCustomProperties())
            } ?: interstitial.load()
        }
    }

    fun show(activity: Activity, adSpace: String) {
        runOnUiThread {
            interstitial.show(activity, adSpace)
        }
    }

    fun show(activity: Activity) {
        runOnUiThread {
            interstitial.show(activity)
        }
    }

    fun destroy() {
        runOnUiThread {
            interstitial.destroy()
        }
    }

    private fun runOnUiThread(function: () -> Unit) {
        mainThreadExecutor.execute { function() }
    }

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute { function() }
    }

    /**
     * The class is inner so it can reach the outer runOnBackgroundThread and with it the
     * background executor given to this instance.
     */
    private inner class BackgroundInterstitialListener(private val interstitialListener: UnityInterstitialListener) : CoreInterstitial.Listener {

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // The prebid results list is converted element by element into an array of DTOs,
                // and an empty list gives an empty array.
                interstitialListener.onPrebiddingFinished(result.results.map { prebidResult -> prebidResult.toPrebidResultDto() }.toTypedArray())
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                // The extras from the load result are passed to Unity unconverted, next to the
                // converted DTO.
                interstitialListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
            }
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread {
                // The load result may be null on failure; it is then passed to Unity as null
                // rather than converted.
                interstitialListener.onFailedToLoad(loadError.toErrorDto(), loadResult?.let { LoadResultDto.from(it) })
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                interstitialListener.onFailedToShow(showError.toDto())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread {
                interstitialListener.onShowed()
            }
        }

        override fun onClicked() {
            runOnBackgroundThread {
                interstitialListener.onClicked()
            }
        }

        override fun onDismissed() {
            runOnBackgroundThread {
                interstitialListener.onDismissed()
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                interstitialListener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }
    }
}
