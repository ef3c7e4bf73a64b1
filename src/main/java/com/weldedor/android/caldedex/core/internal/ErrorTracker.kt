package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking

/**
 * Keeps the SDK's uncaught exceptions as error reports, which the error reporter sends on a later
 * start. Started once (started.getAndSet), when the init answer turns error tracking on; a crash
 * whose stack trace holds no SDK frame is left to the app's own handler alone.
 */
internal class ErrorTracker(
    private val store: ErrorSender,
    private val clock: Clock2,
) {
    val started = AtomicBoolean(false)

    fun start() {
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            if (error.isFromSdk()) {
                // The process is about to end, so the report is written before the handler returns.
                runCatching { runBlocking { store.save(error.toReport()) } }
            }
            previousHandler?.uncaughtException(thread, error)
        }
    }

    private fun Throwable.isFromSdk() = generateSequence(this) { it.cause }.any { error ->
        error.stackTrace.any { it.className.startsWith("com.drabenex.") || it.className.startsWith("com.weldedor.") }
    }

    private fun Throwable.toReport() = AdRequest2(
        id = IdGenerator.generate(),
        type = "crash",
        timestamp = clock.now() / 1000,
        component = "jvm",
        message = toString(),
        threadsCount = Thread.activeCount(),
        stacktrace = stackTraceToString(),
        toggles = CaldeDexToggles.getAll(),
        abTests = null,
    )
}
