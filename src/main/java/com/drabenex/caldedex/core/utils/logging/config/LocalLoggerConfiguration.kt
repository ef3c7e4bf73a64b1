/*
 * Holds settings for the on-device logger: a format pattern and an optional message length cap.
 * Level filtering is passed straight to the wrapped category configuration.
 */
package com.drabenex.caldedex.core.utils.logging.config

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level

class LocalLoggerConfiguration(
    val pattern: String,
    private val categoryConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?,
): LoggerConfiguration {
    override fun allows(category: Category, level: Level): Boolean {
        return categoryConfiguration.allows(category, level)
    }

    override fun toString(): String {
        return categoryConfiguration.toString()
    }
}
