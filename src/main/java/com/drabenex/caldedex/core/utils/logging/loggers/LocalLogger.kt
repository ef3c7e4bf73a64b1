/*
 * Writes permitted log entries to Android Logcat. Each log call checks the configuration on the
 * caller's thread. It then launches a coroutine in the scope that truncates the message, formats
 * it with the configured pattern and picks the Log method by level. init launches the formatter's
 * setup in the same scope and returns without waiting for it to finish.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import android.util.Log
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.Logger
import com.drabenex.caldedex.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.caldedex.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LocalLogger(
    private val config: LocalLoggerConfiguration,
    private val formatter: LogsFormatterService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : Logger {
    /**
     * This handler is empty, so any exception in a launched log or init coroutine is dropped and
     * that message is simply lost.
     */
    private val exceptionHandler = CoroutineExceptionHandler {_,_ ->}

    /**
     * Handles logging.
     *
     * This function triages the given log details, formats them according to the format pattern,
     * optionally truncates, and dispatches to the appropriate Android Log call.
     */
    override fun log(
        timestamp: Long?,
        category: Category,
        level: Level,
        message: String
    ) {
        if (config.allows(category, level)) {
            scope.launch(exceptionHandler) {
                // take keeps the first n characters; for example, a limit of 5 turns "connection
                // lost" into "conne". A negative limit makes take throw, and the handler swallows
                // that exception.
                val finalMessage = config.maxMessageLength?.let(message::take) ?: message
                val formattedMessage = formatter.format(
                    config.pattern, timestamp, level, category, finalMessage
                )
                when (level) {
                    Level.NONE -> {}
                    Level.DEBUG -> Log.d("[XMed:$category]", formattedMessage)
                    Level.INFO -> Log.i("[XMed:$category]", formattedMessage)
                    Level.WARN -> Log.w("[XMed:$category]", formattedMessage)
                    Level.ERROR -> Log.e("[XMed:$category]", formattedMessage)
                }
            }
        }
    }

    override fun cancel() {}


    override suspend fun init() {
        scope.launch(exceptionHandler) {
            formatter.init()
        }
    }
}
