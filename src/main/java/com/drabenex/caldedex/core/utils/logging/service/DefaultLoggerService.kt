package com.drabenex.caldedex.core.utils.logging.service

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.Logger
import com.drabenex.caldedex.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.caldedex.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration
import com.drabenex.caldedex.core.utils.logging.loggers.LocalLogger

/**
 * The started logger: writes to logcat as the server's local configuration says; in debug
 * (verbose) mode every category is written from DEBUG up. persist asks for the remote logger,
 * which needs the log backend's client and is not built here.
 */
class DefaultLoggerService(
    debug: Boolean,
    @Suppress("UNUSED_PARAMETER") persist: Boolean,
    configuration: LoggersConfiguration,
) : LoggerService {
    private val formatter = LogsFormatterService()
    private val loggers: List<Logger> = listOfNotNull(
        if (debug) {
            LocalLogger(LocalLoggerConfiguration(VERBOSE_PATTERN, CategoryLoggerConfiguration(mapOf(CategoryLoggerConfiguration.anyCategory to Level.DEBUG)), null), formatter)
        } else {
            configuration.local?.let { LocalLogger(it, formatter) }
        },
    )

    suspend fun init() {
        loggers.forEach { it.init() }
    }

    override fun log(timestamp: Long?, category: Category, level: Level, message: () -> String) {
        if (loggers.isEmpty()) return
        val text = message()
        loggers.forEach { it.log(timestamp, category, level, text) }
    }

    override fun clear() {
        loggers.forEach { it.cancel() }
    }

    private companion object {
        const val VERBOSE_PATTERN = "{message}"
    }
}
