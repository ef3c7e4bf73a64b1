/*
 * Wraps one Native ad for a single placement and forwards its callbacks to the shared notifier
 * under that placement id. Recoverable load and show errors mark a show as pending and schedule a
 * retry, which destroys the ad, creates a fresh one and loads again. show stores the container and
 * configuration; if the ad is not ready yet, onLoaded shows it once a load succeeds.
 * PlacementDisabled and AppDisabled stop retrying and record the error, and after that show
 * reports NotRequested instead of waiting.
 */
package com.weldedor.android.caldedex.core.nativeads

import android.view.ViewGroup
import com.drabenex.caldedex.core.api.Native
import com.drabenex.caldedex.core.api.entities.ImpressionData
import com.drabenex.caldedex.core.api.entities.LoadError
import com.drabenex.caldedex.core.api.entities.LoadResult
import com.drabenex.caldedex.core.api.entities.ShowError
import com.drabenex.caldedex.core.domain.native_.NativeRenderConfiguration
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.weldedor.android.caldedex.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.caldedex.core.internal.NativeShowConfiguration
import com.weldedor.android.caldedex.core.internal.RetryTimer

internal class NativeWrapper(
    private val eventNotifier: NativeEventNotifier,
    private val placementId: String,
    private val retryTimer: RetryTimer
) : Native.Listener {

    /**
     * Readable from outside; cleared when the placement or app is reported disabled.
     */
    var loadResult: LoadResult? = null
        private set

    /**
     * A var because each retry replaces this instance with a new one.
     */
    private var nativeAd: Native = Native.createFrom(placementId, adaptedApp = true, sdkInterface = SdkInterface.Simplified)

    private var showPending : Boolean = false
    private var pendingShow: NativeShowConfiguration? = null
    /**
     * Set only by the disabled errors and cleared by a successful load. While it is non-null, show
     * fails immediately.
     */
    private var lastLoadError: LoadError? = null
    private var pendingContainer: ViewGroup? = null

    /**
     * The old ad is destroyed before the new one is made. load() then attaches this listener to
     * the new instance, which is needed, because the replacement would otherwise report to no one.
     */
    private fun scheduleRetry() {
        retryTimer.schedule(true) {
            nativeAd.destroy()
            nativeAd = Native.createFrom(placementId, adaptedApp = true, sdkInterface = SdkInterface.Simplified)
            load()
        }
    }

    fun isReady(): Boolean {
        return nativeAd.isReady()
    }

    /**
     * The listener is set on every call because nativeAd may be a newly created instance.
     */
    fun load() {
        nativeAd.setListener(this)
        nativeAd.performLoad()
    }

    override fun onClicked() {
        eventNotifier.onClicked(placementId)
    }

    override fun onDismissed() {
    }

    /**
     * Retryable errors keep showPending on so the next successful load can show the ad. Disabled
     * errors schedule nothing.
     */
    override fun onFailedToLoad(error: LoadError, loadResult: LoadResult?) {
        when(error) {
            LoadError.AlreadyUsed,
            LoadError.NoFill,
            is LoadError.RequestFailed -> {
                showPending = true
                scheduleRetry()
            }
            LoadError.PlacementDisabled, LoadError.AppDisabled -> {
                this.loadResult = null
                this.lastLoadError = error
            }
        }
    }

    override fun onFailedToShow(showError: ShowError) {
        when(showError) {
            is ShowError.Capped, ShowError.AlreadyUsed, ShowError.Loading, ShowError.NoLongerAvailable, ShowError.NotRequested -> {
                showPending = true
                scheduleRetry()
            }
            is ShowError.ShowFailed -> {
                // Adapter code 100600 is passed on to the listeners as a show failure without a
                // retry. Every other ShowFailed code is retried like the other show errors.
                when(showError.adapterCode) {
                    100600 -> {
                        eventNotifier.onFailedToShow(placementId = placementId, showError = showError)
                    }
                    else -> {
                        showPending = true
                        scheduleRetry()
                    }
                }
            }
        }
    }

    override fun onImpression(impressionData: ImpressionData) {
        eventNotifier.onImpression(placementId, impressionData)
    }

    override fun onLoaded(loadResult: LoadResult) {
        this.loadResult = loadResult
        this.lastLoadError = null
        eventNotifier.onLoaded(placementId, loadResult)

        // A pending show needs both a stored configuration and a container. A retry caused by a
        // load error, before show was ever called, only loads.
        if (showPending) {
            val showConfiguration = pendingShow
            val container = pendingContainer
            if (showConfiguration != null && container != null) {
                val configuration = showConfiguration.configuration
                val adSpace = showConfiguration.adSpace
                if (nativeAd.isReady()) {
                    showPending = false
                    // A deferred show always uses forceRefresh = false, unlike a direct call to
                    // show.
                    nativeAd.show(container, configuration, adSpace, forceRefresh = false)
                }else if (lastLoadError != null) {
                    eventNotifier.onFailedToShow(
                        placementId = placementId,
                        showError = ShowError.NotRequested
                    )
                }
            }
        }
    }

    /**
     * A successful show resets the retry state, so later failures start counting attempts again
     * from 0.
     */
    override fun onShowed() {
        retryTimer.timer.stop()
        retryTimer.attempts = 0
        eventNotifier.onShowed(placementId)
    }

    /**
     * Each call replaces any earlier pending request, so only the latest container and
     * configuration are used by onLoaded.
     */
    fun show(container: ViewGroup, configuration: NativeRenderConfiguration, adSpace: String? = null) {
        showPending = true
        pendingShow = NativeShowConfiguration(configuration,adSpace)
        pendingContainer = container
        // The force-refresh toggle is read on each call and applies only when the ad is shown
        // right away.
        val forceRefresh = CaldeDexToggles.isNativeAdsForceRefreshOnPresentEnabled
        if (nativeAd.isReady()) {
            showPending = false
            nativeAd.show(container, configuration, adSpace, forceRefresh)
        }else if (lastLoadError != null) {
            eventNotifier.onFailedToShow(
                placementId = placementId,
                showError = ShowError.NotRequested
            )
        }
    }
}
