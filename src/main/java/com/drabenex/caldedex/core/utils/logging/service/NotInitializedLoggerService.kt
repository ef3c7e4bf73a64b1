package com.drabenex.caldedex.core.utils.logging.service

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.loggers.CacheLogger

/** Caches the calls made before the logger is started, so they can be replayed. */
class NotInitializedLoggerService : LoggerService {
    val cacheLogger = CacheLogger()

    override fun log(timestamp: Long?, category: Category, level: Level, message: () -> String) {
        cacheLogger.log(category, level, message)
    }

    override fun clear() {
        cacheLogger.clear()
    }
}
