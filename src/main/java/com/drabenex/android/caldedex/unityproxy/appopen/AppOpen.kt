/*
 * Wraps the core AppOpen ad for a Unity caller. create, load, show and destroy post their work to
 * the main-thread executor. Every ad event is turned into DTOs and sent to a UnityAppOpenListener
 * on the background executor. load, show and destroy read the lateinit field inside their posted
 * blocks, so they throw UninitializedPropertyAccessException if they run before create's block has
 * assigned it. isReady and isAdSpaceCapped read the field on the caller's thread and return false
 * until it is set. Both executors can be replaced through the constructor.
 */
package com.drabenex.android.caldedex.unityproxy.appopen

import android.app.Activity
import com.drabenex.android.caldedex.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.caldedex.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.caldedex.unityproxy.dto.LoadResultDto
import com.drabenex.android.caldedex.unityproxy.dto.PrebidResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toErrorDto
import com.drabenex.android.caldedex.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.caldedex.unityproxy.dto.toDto
import com.drabenex.android.caldedex.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.caldedex.unityproxy.executors.MainThreadExecutor
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.PrebiddingResults
import com.drabenex.caldedex.core.api.entities.ShowError
import java.util.concurrent.Executor

/**
 * The [AppOpen] is a wrapper around the Android's [com.drabenex.caldedex.core.api.AppOpen] for use
 * from Unity. It controls creation, loading and displaying [com.drabenex.caldedex.core.api.AppOpen]
 */
public class AppOpen(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * Marked volatile because it is written inside a main-thread block but read directly by
     * isReady and isAdSpaceCapped on whatever thread calls them.
     */
    @Volatile
    private lateinit var appOpen: com.drabenex.caldedex.core.api.AppOpen

    /**
     * Building the ad and attaching the listener happen in one main-thread block, and each Unity
     * callback then passes through BackgroundAppOpenListener.
     */
    public fun create(placementId: String, appOpenListener: UnityAppOpenListener) {
        runOnUiThread {
            appOpen = com.drabenex.caldedex.core.api.AppOpen.create(placementId)
            appOpen.setListener(BackgroundAppOpenListener(appOpenListener))
        }
    }

    public fun destroy() {
        runOnUiThread {
            appOpen.destroy()
        }
    }

    /**
     * Runs on the caller's thread without posting. Before create's block has run it returns false.
     */
    public fun isAdSpaceCapped(adSpace: String): Boolean =
        ::appOpen.isInitialized && appOpen.isAdSpaceCapped(adSpace)

    /**
     * Uses the same caller-thread check as isAdSpaceCapped, so it returns false before create's
     * block has run.
     */
    public fun isReady(): Boolean =
        ::appOpen.isInitialized && appOpen.isReady()

    public fun load(customPropertiesDto: CustomPropertiesDto?) {
        runOnUiThread {
            // The elvis branch runs only when the DTO is null, because the let block returns Unit
            // rather than null. A non-null DTO is first converted to core custom properties.
            customPropertiesDto?.let { customPropertiesDto ->
                appOpen.load(customPropertiesDto.toCustomProperties())
            } ?: kotlin.run {
                appOpen.load()
            }
        }
    }

    public fun show(activity: Activity) {
        runOnUiThread {
            appOpen.show(activity)
        }
    }

    /**
     * Same as show(activity) but also passes the ad-space name to the core ad.
     */
    public fun show(activity: Activity, adSpace: String) {
        runOnUiThread {
            appOpen.show(activity, adSpace)
        }
    }

    private fun runOnBackgroundThread(function: () -> Unit) {
        backgroundThreadExecutor.execute {
            function()
        }
    }

    private fun runOnUiThread(function: () -> Unit) {
        mainThreadExecutor.execute {
            function()
        }
    }

    /**
     * It is an inner class so its callbacks can use the enclosing instance's background executor.
     * Each DTO conversion runs inside the posted block, so it happens off the thread that
     * delivered the event.
     */
    private inner class BackgroundAppOpenListener(private val appOpenListener: UnityAppOpenListener) :
        com.drabenex.caldedex.core.api.AppOpen.Listener {

        override fun onClicked() {
            runOnBackgroundThread {
                appOpenListener.onClicked()
            }
        }

        override fun onDismissed() {
            runOnBackgroundThread {
                appOpenListener.onDismissed()
            }
        }

        /**
         * loadResult may be null on failure, and it is then passed on as a null DTO instead of
         * being mapped.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread {
                appOpenListener.onFailedToLoad(
                    loadError.toErrorDto(),
                    loadResult?.let { LoadResultDto.from(it) }
                )
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                appOpenListener.onFailedToShow(showError.toDto())
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                appOpenListener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                // The extras from loadResult are passed on unchanged next to the DTO.
                appOpenListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
            }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // Each prebid result is mapped in list order and handed over as an array, and an
                // empty result list gives an empty array.
                appOpenListener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }
                    .toTypedArray<PrebidResultDto>())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread {
                appOpenListener.onShowed()
            }
        }
    }
}
