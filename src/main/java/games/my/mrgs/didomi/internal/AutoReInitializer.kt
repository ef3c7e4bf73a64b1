/*
 * Listens to Didomi events and, when an error arrives while Didomi is not ready, schedules the
 * reinitialization listener on a handler three seconds later. A ready event reports initialization
 * to the integration diagnostics and cancels any pending attempt. A shared running flag keeps at
 * most one delayed attempt queued. When the delayed task fires, it clears that flag and calls the
 * listener only if Didomi is still not ready and auto reinitialization is still enabled.
 */
package games.my.mrgs.didomi.internal

import android.os.Handler
import android.os.Looper

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting

import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.integration.MRGSIntegrationCheck

import io.didomi.sdk.Didomi
import io.didomi.sdk.events.ErrorEvent
import io.didomi.sdk.events.EventListener
import io.didomi.sdk.events.ReadyEvent

import java.util.concurrent.atomic.AtomicBoolean

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AutoReInitializer @VisibleForTesting internal constructor(
    private val didomi: Didomi,
    private val handler: Handler,
    private val listener: () -> Unit
) : EventListener() {

    /**
     * Volatile because it may be toggled from another thread. It is checked both when an attempt
     * is scheduled and when it fires, so turning it off also stops an attempt that is already
     * queued.
     */
    @Volatile
    var isAutoReInitializeEnabled = true
    /**
     * True from the moment an attempt is posted until a ready event arrives or the task runs.
     */
    private val isReInitializationRunning = AtomicBoolean(false)

    // The same instance is posted and removed, so a pending reinitialization can be cancelled.
    private val reinitializeRunnable = Runnable { onReinitialize() }

    /**
     * Posts to the main looper, so the listener is invoked on the main thread.
     */
    constructor(didomi: Didomi, listener: () -> Unit) : this(
        didomi,
        Handler(Looper.getMainLooper()),
        listener
    )

    override fun error(event: ErrorEvent) {
        MRGSLog.d("MRGSDidomiAutoReInitializer#onError: ${event.errorMessage}")
        // Errors that arrive while an attempt is already queued are ignored, so repeated errors do
        // not stack delayed tasks.
        if (!didomi.isReady && isAutoReInitializeEnabled && !isReInitializationRunning.get()) {
            isReInitializationRunning.set(true)
            handler.postDelayed(reinitializeRunnable, DELAY_REINITIALIZATION_MS)
        }
    }

    override fun ready(event: ReadyEvent) {
        MRGSLog.d("MRGSDidomiAutoReInitializer#onReady")
        MRGSIntegrationCheck
            .getDiagnosticInfo(DidomiDiagnostic::class.java)
            .initialized()
        // Removing the same runnable instance that was posted cancels the queued attempt once
        // Didomi has become ready on its own.
        if (isReInitializationRunning.get()) {
            isReInitializationRunning.set(false)
            handler.removeCallbacks(reinitializeRunnable)
        }
    }

    @VisibleForTesting
    fun onReinitialize() {
        // The flag is cleared before the checks, so a later error can queue a new attempt even
        // when this one is skipped.
        isReInitializationRunning.set(false)
        if (didomi.isReady) {
            MRGSLog.d("MRGSDidomiAutoReInitializer skip reinitialization, cause: Didomi is ready.")
            return
        }
        if (!isAutoReInitializeEnabled) {
            MRGSLog.d("MRGSDidomiAutoReInitializer skip reinitialization, cause: AutoReInitializer was disabled.")
            return
        }
        listener()
    }

    private companion object {

        const val DELAY_REINITIALIZATION_MS = 3_000L
    }
}
