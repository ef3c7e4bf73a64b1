/*
 * Gives interstitial adapters a shared base for the load, show and destroy lifecycle, with
 * subclasses supplying the network-specific onLoad, onShowed and onDestroy hooks. load records
 * that loading began before calling onLoad, and destroy checks that record so onDestroy runs only
 * after a load. show wraps onShowed so any Exception is logged with this instance's tag and
 * reported to showListener as a show failure instead of propagating.
 */
package com.drabenex.caldedex.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.caldedex.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.caldedex.core.domain.mediation.errors.AdapterShowError
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.drabenex.caldedex.core.utils.short
import com.weldedor.android.caldedex.core.internal.ExceptionMessageFormatter
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

abstract class InterstitialAdapter : Loadable, Showable {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Random per-instance tag put in front of every log line from this adapter, so warnings from
     * different adapters can be told apart.
     */
    private val shortUUID = UUID.randomUUID().short()
    /**
     * Set by load and never cleared, so destroy on a never-loaded adapter does nothing.
     */
    private val loaded = AtomicBoolean(false)

    protected abstract fun onDestroy()
    protected abstract fun onLoad()
    protected abstract fun onShowed(activity: Activity)

    // Only destroys if a load was ever started
    override fun destroy() {
        if (loaded.get()) {
            onDestroy()
        }
    }

    override fun load() {
        // The flag is set before onLoad, so even if onLoad throws, a later destroy still calls
        // onDestroy.
        loaded.set(true)
        onLoad()
    }

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (e: Exception) {
            logWarning { showExceptionMessage(e) }
            // With no show listener attached the failure is only logged; errorName is always
            // show_exception and adapterCode stays null.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "show_exception"))
        }
    }

    /**
     * The message lambda is evaluated inside the lambda handed to the logger, so the text is built
     * only if the logger invokes it.
     */
    private fun logWarning(logMessage: () -> String) {
        CaldeDexLogger.warning { formatLogMessage(logMessage) }
    }

    private fun formatLogMessage(logMessage: () -> String): String {
        return "(InterstitialAdapter: $shortUUID) ${logMessage()}"
    }

    private companion object {
        fun showExceptionMessage(e: Exception): String {
            return ExceptionMessageFormatter.format(e, StringBuilder("Show exception: "))
        }
    }
}
