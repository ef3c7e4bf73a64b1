package games.my.mrgs.internal.payautotracker.google

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * A utility class to manage Activity lifecycle callbacks, encapsulating the logic for
 * detecting when the app returns to the foreground.
 *
 * A pause only counts as going to the background if no activity is resumed within
 * a short delay.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AndroidLifecycleEvents: Application.ActivityLifecycleCallbacks {
    /**
     * No replay, so a collector only sees resumes that happen after it subscribes. With the spare
     * buffer and DROP_OLDEST, tryEmit never suspends, and a slow collector loses the oldest events
     * first.
     */
    private val _onResumeEvent = MutableSharedFlow<Unit>(
        replay = 0, extraBufferCapacity = 127, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * The first resume after registration also emits, because isInForeground starts false.
     */
    internal val onResumeEvent: SharedFlow<Unit> = _onResumeEvent.asSharedFlow()

    /**
     * A class-level variable to keep track of the foreground state.
     */
    private var isInForeground = false

    /**
     * A handler for posting delayed tasks on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A flag to track if the activity was paused recently.
     */
    private var isPaused = false

    /**
     * A runnable to check if the activity's state has settled after a pause.
     */
    private var backgroundCheckRunnable: Runnable? = null

    /**
     * The delay in milliseconds after an activity is paused to assume it's a true background event.
     */
    private val backgroundDelay = 500L

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Do nothing
    }

    override fun onActivityStarted(activity: Activity) {
        // Do nothing
    }

    override fun onActivityResumed(activity: Activity) {
        // Clear any pending "background" check since the app is now active.
        backgroundCheckRunnable?.let { handler.removeCallbacks(it) }
        backgroundCheckRunnable = null

        // If the app wasn't previously in the foreground, it means it has returned from the background.
        if (!isInForeground) {
            try {
                // Emits only on a background-to-foreground transition, not when switching between
                // activities.
                _onResumeEvent.tryEmit(Unit)
            } catch (e: Throwable) {
                MRGSLog.error("MRGSPurchaseTracker onActivityResumed failed: ", e)
            }
        }

        // Clearing the flag makes sure a check that still runs finds no pause and leaves the
        // foreground state alone.
        isPaused = false
        isInForeground = true
    }

    override fun onActivityPaused(activity: Activity) {
        // Set a flag to indicate a pause has occurred.
        isPaused = true

        try {
            // Use a runnable and handler with a delay to safely determine if the app truly went to the background.
            backgroundCheckRunnable?.let { handler.removeCallbacks(it) }

            // Only a pause with no resume within backgroundDelay counts as background. Pausing at
            // 0 ms and resuming at 300 ms cancels this check, so no event is emitted. Resuming at
            // 700 ms emits one.
            backgroundCheckRunnable = Runnable {
                if (isInForeground && isPaused) {
                    isInForeground = false
                }
            }

            // Posted to the main looper, where lifecycle callbacks also run, so these fields are
            // only touched from one thread.
            handler.postDelayed(backgroundCheckRunnable as Runnable, backgroundDelay)
        } catch (e: Throwable) {
            MRGSLog.error("MRGSPurchaseTracker onActivityPaused failed: ", e)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Do nothing
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Do nothing
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Do nothing
    }
}
