/*
 * Fills a log pattern's placeholders with the formatted time, level name, category marker and
 * message. init prepares the shared date format; until it runs, format uses a fresh one for each
 * call.
 */
package com.drabenex.caldedex.core.utils.logging.service

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fills a log pattern: {time}, {level}, {category} and {message} are replaced; a null timestamp
 * is the time of formatting.
 */
class LogsFormatterService {
    private var dateFormat: SimpleDateFormat? = null

    suspend fun init() {
        dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    }

    /**
     * Synchronized because SimpleDateFormat keeps mutable state, and one instance is shared by
     * every caller.
     */
    @Synchronized
    fun format(pattern: String, timestamp: Long?, level: Level, category: Category, message: String): String {
        val time = (dateFormat ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US))
            .format(Date(timestamp ?: System.currentTimeMillis()))
        // {message} is replaced last, so a message that itself contains {time} stays as written.
        return pattern
            .replace("{time}", time)
            .replace("{level}", level.name)
            .replace("{category}", category.marker)
            .replace("{message}", message)
    }
}
