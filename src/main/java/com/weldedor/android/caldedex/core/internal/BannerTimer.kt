package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This class implements a timer while allowing the triggering event to be paused.
 * The implementation is coroutine based using a while loop.
 * There is an automatic cancel if the [action] provided is called.
 *
 * @property context the CoroutineContext to run the timer.
 * @property name the name of the action to display it in the logs.
 * @property tag the tag to print with the logs.
 */
class BannerTimer(
    private val context: CoroutineContext,
    private val name: String,
    private val tag: String,
) {

    private var job: Job? = null
    private var pendingAction: (() -> Unit)? = null
    private val remainingMillis = AtomicLong()
    /**
     * Starts as running, so a schedule() made before any pause() launches its countdown at once.
     */
    private var isRunning = true

    /**
     * Schedules the timer execution with the corresponding timeout [millis] and [action] to execute.
     * It cancels any previous running job and resets the remaining timeout.
     *
     * @param millis the timeout to execute the [action].
     * @param action the action to execute after the [millis] timeout has elapsed.
     */
    fun schedule(
        millis: Long,
        action: () -> Unit,
    ) {
        // Only one countdown runs at a time; a new schedule replaces the previous one and its
        // action.
        job?.cancel()
        remainingMillis.set(millis)
        pendingAction = action
        // While paused, the time and action are only stored; resume() launches them later.
        if (isRunning) {
            log { "Scheduling $name in $millis ms" }
            job = CoroutineScope(context).launch {
                while (true) {
                    // Counts down in LOOP_DELAY steps, so timing rounds up to a multiple of 200
                    // ms: 500 goes 300, 100, -100 and fires after 600 ms.
                    if (remainingMillis.get() > 0) {
                        delay(LOOP_DELAY)
                        remainingMillis.addAndGet(-LOOP_DELAY)
                    } else {
                        log { "Triggering $name..." }
                        action()
                        // Clears the pending action and remaining time, so a later resume() does
                        // not run the action again.
                        cancel()
                        break
                    }
                }
            }
        }
    }

    /**
     * Pauses a scheduled timer execution and stores the remaining execution timeout.
     */
    fun pause() {
        log { "$name is now paused" }
        isRunning = false
        // The remaining time is kept. A tick cut short is not subtracted, so it is repeated after
        // resume().
        job?.cancel()
    }

    /**
     * Resumes the scheduled timer with the remaining timeout and the [action] provided
     * when it was scheduled. If there was no [action] scheduled, it will do nothing but
     * setting a running state. Any call to [schedule] will set it again.
     */
    fun resume() {
        log { "$name is now resumed" }
        isRunning = true
        // A resume while the countdown is still active does not restart it.
        if (job?.isActive != true) {
            // Does nothing if nothing was scheduled or the timer was cancelled.
            pendingAction?.let { schedule(remainingMillis.get(), it) }
        }
    }

    /**
     * Cancels the scheduled timer execution.
     */
    fun cancel() {
        pendingAction = null
        remainingMillis.set(0L)

        job?.takeIf { it.isActive }
            ?.let {
                log { "$name has been stopped" }
                it.cancel()
            }
    }

    /**
     * The message lambda is passed on to the logger rather than built here.
     */
    private fun log(message: () -> String) {
        CaldeDexLogger.debug(Category.banner) { "($tag) ${message()}" }
    }

    private companion object {
        const val LOOP_DELAY: Long = 200L
    }
}
