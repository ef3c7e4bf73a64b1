/*
 * Logger that filters entries against its configuration, formats each allowed entry in a
 * background coroutine and hands the result to a PapertrailLogger for batched upload. Every log
 * call launches its own child in a supervisor scope whose handler discards failures, so the caller
 * never waits for formatting or sending.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.Logger
import com.drabenex.caldedex.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.caldedex.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

internal class RemoteLogger(
    private val configuration: RemoteLoggerConfiguration,
    private val formatter: LogsFormatterService,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    client: OkHttpClient,
    private val papertrailLogger: PapertrailLogger? = buildHttpLogger(configuration, client)
) : Logger {

    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    override fun cancel() {
        // no-op
    }

    override suspend fun init() {
        // Returns as soon as formatter.init() is launched, so a log() coroutine started right
        // afterwards can reach format before init has finished.
        scope.launch(exceptionHandler) {
            formatter.init()
        }
    }

    override fun log(
        timestamp: Long?,
        tag: String,
        level: Level,
        message: String
    ) {
        if (configuration.allows(tag, level)) {
            scope.launch(exceptionHandler) {
                // The raw message is truncated before formatting: with maxMessageLength 5,
                // "connection lost" becomes "conne", and a null limit keeps the message whole.
                val formattedMessage = formatter.format(
                    pattern = configuration.pattern,
                    timestamp = timestamp,
                    level = level,
                    tag = tag,
                    message = configuration.maxMessageLength?.let(message::take) ?: message
                )
                // When papertrailLogger is null, the formatted message is discarded.
                papertrailLogger?.log(formattedMessage)
            }
        }
    }
}
