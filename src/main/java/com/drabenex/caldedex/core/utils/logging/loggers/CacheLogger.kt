/*
 * Keeps log entries in memory in an LruList of the given capacity, each stamped with the clock's
 * current time.
 */
package com.drabenex.caldedex.core.utils.logging.loggers

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.weldedor.android.caldedex.core.internal.Clock2
import com.weldedor.android.caldedex.core.internal.SystemTimeProvider

class CacheLogger(
    capacity: Int = 50,
    private val clock: Clock2 = SystemTimeProvider()
){
    internal val cache = LruList<CachedLog>(capacity)

    /** Clears the cache and returns its previous content */
    fun clear(): List<CachedLog> {
        // Copies before clearing so that the returned list keeps the old entries.
        return cache.toList().also {
            cache.clear()
        }
    }

    fun log(category: Category, level: Level, message: () -> String) {
        // The message lambda is stored, not called, so building the text costs nothing until
        // someone reads it.
        CachedLog(
            timestamp = clock.now(),
            category = category,
            level = level,
            message = message
        ).also {
            cache.add(it)
        }
    }
}
