/*
 * Watches one activity through application-wide lifecycle callbacks, timing a "show" window from
 * registration and a "close" window from a resume that follows a pause. register checks the
 * activity, stores the callbacks, adds itself to the application and starts a job on the work
 * context. That job waits out showDelayMs, then switches to the provider's context to log and
 * invoke the show callback. A pause of the tracked activity cancels that job and sets paused. The
 * next resume of the same activity starts a second job that does the same for the close callback.
 * activityRef stays null until register and after unregister, so lifecycle events outside that
 * span do nothing.
 */
package com.weldedor.android.caldedex.core.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Calls showCallback if the tracked activity is not paused within showDelayMs of register, and
 * closeCallback once closeDelayMs passes after it resumes from a pause. Both callbacks run on
 * the main thread (the provider's context).
 */
internal class FullscreenEventTimeoutDetector(
    private val detectorName: String,
    private val activity: Activity,
    private val config: CoroutineContextProvider,
    private val showDelayMs: Long,
    private val closeDelayMs: Long,
    private val logTag: Category,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Started in register; the show job subtracts its elapsed time from showDelayMs, so the wait
     * is counted from registration, not from when the coroutine first runs.
     */
    private val showTimer = Clock()
    private val closeTimer = Clock()
    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the scope's other job.
     */
    private val scope = CoroutineScope(config.workContext.value + SupervisorJob())

    private var showCallback: MissingShowDetectionCallback? = null
    private var closeCallback: MissingCloseDetectionFunction? = null
    /**
     * Weak, so the application's callback list does not keep the activity alive through this
     * detector; null outside the register/unregister span, which turns every lifecycle callback
     * into an early return.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var detectorJob: Job? = null
    private var resumeJob: Job? = null
    /**
     * Guards against adding this detector twice; a repeat register while registered only replaces
     * the stored callbacks and leaves the running show job alone.
     */
    private var registered: Boolean = false
    /**
     * Set on pause and cleared on resume, so the close countdown starts only on a resume that
     * follows a pause of the tracked activity.
     */
    private var paused: Boolean = false

    fun register(showCallback: MissingShowDetectionCallback, closeCallback: MissingCloseDetectionFunction) {
        // Returns before anything is stored, so an invalid activity leaves earlier callbacks and
        // state unchanged.
        if (!isActivityValid(activity)) {
            CaldeDexLogger.warning(logTag) { notValidMessage() }
            return
        }
        activityRef = WeakReference(activity)
        this.closeCallback = closeCallback
        this.showCallback = showCallback

        if (!registered) {
            try {
                // Removing first means the application never holds this detector twice, even if it
                // was added earlier without registered being set.
                activity.application.unregisterActivityLifecycleCallbacks(this)
                activity.application.registerActivityLifecycleCallbacks(this)
                registered = true

                CaldeDexLogger.info(logTag) { registeredMessage() }
                showTimer.start()

                val showClock = Clock().also { it.start() }
                val delayClock = Clock().also { it.start() }

                detectorJob?.cancel()
                detectorJob = null
                detectorJob = scope.launch {
                    // A zero or negative argument returns at once. Example: showDelayMs 5000 with
                    // 200 ms already elapsed waits 4800 ms.
                    delay(showDelayMs - showTimer.elapsed())
                    // Catches a cancellation, such as one from onActivityPaused, that lands after
                    // delay has returned but before the callback runs.
                    ensureActive()
                    // The job's own measured wait, passed to checkTimeout only for the log text.
                    val actualDelay = delayClock.elapsed()

                    withContext(config.context.value) {
                        checkTimeout(showClock, actualDelay, showDelayMs, "show")
                        // The qualified name reads the field, not the register parameter of the
                        // same name. The field holds the latest callback and is null after
                        // unregister, in which case only the log line runs.
                        this@FullscreenEventTimeoutDetector.showCallback?.invoke()
                    }
                }
            } catch (e: Exception) {
                // A failure here leaves registered false, so a later register call tries again.
                CaldeDexLogger.warning(logTag) { registerFailedMessage(e) }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // No-op
    }

    override fun onActivityStarted(activity: Activity) {
        // No-op
    }

    override fun onActivityResumed(activity: Activity) {
        val trackedActivity = activityRef?.get() ?: return
        // A resume of another activity, or one with no earlier pause, does nothing.
        if (activity == trackedActivity && paused) {
            CaldeDexLogger.info(logTag) { resumedMessage(activity) }
            closeTimer.start()

            val closeClock = Clock().also { it.start() }
            val delayClock = Clock().also { it.start() }

            // Cancelling the previous close job makes each pause/resume cycle restart the close
            // countdown.
            resumeJob?.cancel()
            resumeJob = null
            // Cleared before launching, so a second resume without an intervening pause does not
            // restart the countdown.
            paused = false
            resumeJob = scope.launch {
                delay(closeDelayMs - closeTimer.elapsed())
                ensureActive()
                val actualDelay = delayClock.elapsed()

                withContext(config.context.value) {
                    checkTimeout(closeClock, actualDelay, closeDelayMs, "close")
                    closeCallback?.invoke()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val trackedActivity = activityRef?.get() ?: return
        if (activity == trackedActivity) {
            // Once the tracked activity pauses, the show callback cannot fire. An already running
            // close job is not cancelled here.
            detectorJob?.cancel()
            detectorJob = null
            paused = true
            CaldeDexLogger.info(logTag) { pauseMessage(activity) }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // No-op
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // No-op
    }

    override fun onActivityDestroyed(activity: Activity) {
        // No-op
    }

    /**
     * Clears the references and callbacks even when not registered. A job still pending afterwards
     * finds its callback null and only logs.
     */
    fun unregister() {
        if (registered) {
            try {
                // If the activity was already collected, the weak reference yields null and the
                // removal is skipped, yet registered still becomes false.
                activityRef?.get()?.application?.unregisterActivityLifecycleCallbacks(this)
                registered = false
                CaldeDexLogger.debug(logTag) { unregisteredMessage() }
            } catch (e: Exception) {
                CaldeDexLogger.warning(logTag) { unregisterFailedMessage(e) }
            }
        }
        activityRef = null
        closeCallback = null
        showCallback = null
    }

    /**
     * Always true when the toggle is off. Otherwise a LifecycleOwner below RESUMED is rejected,
     * and any other activity passes only if it is neither finishing nor destroyed. isDestroyed is
     * an API 17 method, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    private fun isActivityValid(activity: Activity): Boolean =
        if (CaldeDexToggles.fullscreenDetectorValidateActivity) {
            if (activity is LifecycleOwner && !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                CaldeDexLogger.warning(logTag) {
                    notResumedMessage()
                }
                false
            } else {
                !activity.isFinishing && !activity.isDestroyed
            }
        } else {
            true
        }

    /**
     * Warns only when the elapsed time overshoots the configured timeout by more than
     * MAX_TOLERANCE_MS. Example: a 5000 ms timeout with 7000 ms elapsed gives 2000 > 1500, so it
     * warns; 6000 ms gives 1000 and logs at debug. start carries the measured delay, used only in
     * the message.
     */
    private fun checkTimeout(clock: Clock, start: Long, timeoutMs: Long, eventName: String) {
        val actual = clock.elapsed()
        if (actual - timeoutMs > MAX_TOLERANCE_MS) {
            CaldeDexLogger.warning(logTag) {
                missingEventMessageWithConfigured(eventName, actual, timeoutMs, start)
            }
        } else {
            CaldeDexLogger.debug(logTag) { missingEventMessage(eventName, actual, start) }
        }
    }

    private fun notResumedMessage() = "$detectorName Activity is not resumed. Won't start detector."

    private fun unregisteredMessage() = "$detectorName Unregistered"

    private fun unregisterFailedMessage(e: Exception) = "$detectorName Failed to unregister: ${e.message}"

    private fun registerFailedMessage(e: Exception) = "$detectorName Failed to register: ${e.message}"

    private fun notValidMessage() = "$detectorName Activity ${activity.javaClass.name} is not in a valid state. Won't start detector."

    private fun registeredMessage() =
        "$detectorName Registered for ${activity.javaClass.name} with close delay $closeDelayMs and show delay $showDelayMs"

    private fun pauseMessage(activity: Activity) = "$detectorName onPause for ${activity.javaClass.name}"

    private fun resumedMessage(activity: Activity) =
        "$detectorName onActivityResumed (was paused) for ${activity.javaClass.name}"

    private fun missingEventMessageWithConfigured(eventName: String, actual: Long, timeoutMs: Long, start: Long) =
        "$detectorName Missing $eventName detected after ${actual}ms (configured: ${timeoutMs}ms, actually delayed: ${start})"

    private fun missingEventMessage(eventName: String, actual: Long, start: Long) =
        "$detectorName Missing $eventName detected after ${actual}ms (actually delayed: ${start})"

    private companion object {
        const val MAX_TOLERANCE_MS = 1500L
    }
}
