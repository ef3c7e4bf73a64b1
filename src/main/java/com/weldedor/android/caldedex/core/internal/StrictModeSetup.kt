/*
 * Turns on StrictMode so thread and VM policy violations are logged through CaldeDexLogger with
 * their stack traces, with no other penalty set.
 */
package com.weldedor.android.caldedex.core.internal

import android.os.Build
import android.os.StrictMode
import android.os.strictmode.Violation
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.util.concurrent.Executor

/**
 * Installs StrictMode policies that log thread and VM policy violations as errors.
 */
internal object StrictModeSetup {
    fun installPolicies() {
        // penaltyListener exists only from API 28, so older devices get no policies at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            detectThreadViolations()
            detectVMViolations()
        }
    }

    private fun detectThreadViolations() {
        StrictMode.ThreadPolicy.Builder()
            .detectAll()
            .penaltyListener(DirectExecutor) { type ->
                CaldeDexLogger.error { "(StrictMode): Thread policy violation: ${type.format()}" }
            }
            .build()
            .also {
                StrictMode.setThreadPolicy(it)
            }
    }

    private fun detectVMViolations() {
        // Unlike the thread policy's detectAll, the VM policy checks only activity, closeable,
        // SQLite and registration leaks.
        StrictMode.VmPolicy.Builder()
            .detectActivityLeaks()
            .detectLeakedClosableObjects()
            .detectLeakedSqlLiteObjects()
            .detectLeakedRegistrationObjects()
            .penaltyListener(DirectExecutor) { type ->
                CaldeDexLogger.error { "(StrictMode): VM policy violation: ${type.format()}" }
            }
            .build()
            .also {
                StrictMode.setVmPolicy(it)
            }
    }

    private fun Violation.format() = stackTraceToString()

    /**
     * Runs penalty listeners on the calling thread.
     */
    private object DirectExecutor : Executor {
        // Runs the listener synchronously on whichever thread StrictMode delivers the violation,
        // with no queue.
        override fun execute(command: Runnable) = command.run()
    }
}
