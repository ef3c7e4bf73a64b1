/*
 * Decides whether a category and level may be logged, using a map of minimum levels. A category's
 * own entry is used first, and the entry under the ANY key is the fallback.
 */
package com.drabenex.caldedex.core.utils.logging.config

import androidx.annotation.VisibleForTesting
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level

class CategoryLoggerConfiguration(
    private val levels: Map<Category, Level>
): LoggerConfiguration {
    override fun allows(category: Category, level: Level): Boolean {
        val defaultCategory = levels[anyCategory]
        val categoryConfiguration = levels[category]
        // A category mapped to NONE is always denied, even if ANY would allow it. With neither its
        // own entry nor an ANY entry, nothing is logged.
        return categoryConfiguration?.let { config ->
            config != Level.NONE && level >= config
        } ?: run {
            defaultCategory?.let { config ->
                level >= config
            } ?: false
        }
    }

    override fun toString(): String {
        return levels.toString()
    }

    companion object {
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        internal val anyCategory = Category("ANY")
    }
}
