package com.drabenex.caldedex.core.utils.logging

import androidx.annotation.VisibleForTesting
import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration
import com.drabenex.caldedex.core.utils.logging.service.DefaultLoggerService
import com.drabenex.caldedex.core.utils.logging.service.DisabledLoggerService
import com.drabenex.caldedex.core.utils.logging.service.LoggerService
import com.drabenex.caldedex.core.utils.logging.service.NotInitializedLoggerService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Until startWith or startWithInitFailed runs, calls go to notInitializedService, which caches
 * them.
 */
object CaldeDexLogger {

    private val notInitializedService = NotInitializedLoggerService()
    private var service: LoggerService =
        notInitializedService
    private val initialized = AtomicBoolean(false)

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    internal fun clear() {
        service.clear()
        service = notInitializedService
    }

    fun debug(
        category: Category = Category.default,
        function: () -> String
    ) =
        service.log(null, category, Level.DEBUG, function)

    fun error(
        category: Category = Category.default,
        function: () -> String
    ) =
        service.log(null, category, Level.ERROR, function)

    fun info(
        category: Category = Category.default,
        function: () -> String
    ) =
        service.log(null, category, Level.INFO, function)

    internal suspend fun startWith(debug: Boolean, persist: Boolean, configuration: LoggersConfiguration) {
        // compareAndSet makes startup one-shot: after either start method has run, later calls to
        // both are ignored.
        if (initialized.compareAndSet(false, true)) {
            val logger = DefaultLoggerService(debug, persist, configuration)
            // The new logger is initialised before it replaces the caching service, so nothing is
            // routed to a logger that is not ready.
            logger.init()
            service = logger
            notInitializedService.cacheLogger.cache.forEach {
                // Cached entries keep the timestamps they were captured with; live calls pass null
                // instead.
                service.log(it.timestamp, it.category, it.level, it.message)
            }
            notInitializedService.clear()
        }
    }

    internal fun startWithInitFailed() {
        if (initialized.compareAndSet(false, true)) {
            service = DisabledLoggerService()
            // After a failed init, cached entries are discarded rather than replayed.
            notInitializedService.clear()
        }
    }

    fun warning(
        category: Category = Category.default,
        function: () -> String
    ) =
        service.log(null, category, Level.WARN, function)
}
