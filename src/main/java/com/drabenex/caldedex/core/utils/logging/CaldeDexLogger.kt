/*
 * Single global entry point for logging: debug, info, warning and error each forward to the
 * current LoggerService with a null timestamp. Until startup finishes, that service is
 * notInitializedService, whose cacheLogger.cache later gets replayed. startWith installs and
 * initializes a DefaultLoggerService and replays that cache. startWithInitFailed installs a
 * DisabledLoggerService and discards the cache. Only the first of these two calls takes effect.
 */
package com.drabenex.caldedex.core.utils.logging

import androidx.annotation.VisibleForTesting
import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration
import com.drabenex.caldedex.core.utils.logging.service.DefaultLoggerService
import com.drabenex.caldedex.core.utils.logging.service.DisabledLoggerService
import com.drabenex.caldedex.core.utils.logging.service.LoggerService
import com.drabenex.caldedex.core.utils.logging.service.NotInitializedLoggerService
import java.util.concurrent.atomic.AtomicBoolean

object CaldeDexLogger {

    private val notInitializedService = NotInitializedLoggerService()
    private var service: LoggerService =
        notInitializedService
    private val initialized = AtomicBoolean(false)

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    internal fun clear() {
        service.clear()
        service = notInitializedService
        initialized.set(false)
    }

    fun debug(
        tag: Category = Category.default,
        message: () -> String
    ) =
        service.log(null, tag, Level.DEBUG, message)

    /** For a category held as its marker string (Java callers and string tags). */
    @JvmName("debug_brL6HTI")
    fun debug(tag: String, message: () -> String) = debug(Category(tag), message)

    fun error(
        tag: Category = Category.default,
        message: () -> String
    ) =
        service.log(null, tag, Level.ERROR, message)

    /** For a category held as its marker string (Java callers and string tags). */
    @JvmName("error_brL6HTI")
    fun error(tag: String, message: () -> String) = error(Category(tag), message)

    fun info(
        tag: Category = Category.default,
        message: () -> String
    ) =
        service.log(null, tag, Level.INFO, message)

    /** For a category held as its marker string (Java callers and string tags). */
    @JvmName("info_brL6HTI")
    fun info(tag: String, message: () -> String) = info(Category(tag), message)

    internal suspend fun startWith(remote: Boolean, local: Boolean, lyticsKey: LoggersConfiguration) {
        // The compare-and-set lets only the first startWith or startWithInitFailed call through;
        // every later call does nothing.
        if (initialized.compareAndSet(false, true)) {
            val logger = DefaultLoggerService(remote, local, lyticsKey)
            // init is awaited before the service is swapped in, so any calls made during init
            // still go to notInitializedService.
            logger.init()
            service = logger
            // Cached entries are replayed with their stored timestamps, not null, so they keep the
            // time they were logged.
            notInitializedService.cacheLogger.cache.forEach {
                service.log(it.timestamp, it.category, it.level, it.message)
            }
            // Clearing after the replay means the same entries can't be replayed a second time.
            notInitializedService.clear()
        }
    }

    internal fun startWithInitFailed() {
        if (initialized.compareAndSet(false, true)) {
            service = DisabledLoggerService()
            notInitializedService.clear()
        }
    }

    fun warning(
        tag: Category = Category.default,
        message: () -> String
    ) =
        service.log(null, tag, Level.WARN, message)

    /** For a category held as its marker string (Java callers and string tags). */
    @JvmName("warning_brL6HTI")
    fun warning(tag: String, message: () -> String) = warning(Category(tag), message)
}
