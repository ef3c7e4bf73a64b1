/*
 * Holds settings for the remote logger: the target server, a format pattern and an optional length
 * cap. Level filtering is delegated to the category configuration.
 */
package com.drabenex.caldedex.core.utils.logging.config

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level

class RemoteLoggerConfiguration(
    val server: ServerConfiguration,
    val pattern: String,
    private val categoryConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?,
): LoggerConfiguration {
    override fun allows(category: Category, level: Level): Boolean {
        return categoryConfiguration.allows(category, level)
    }

    fun isValidUrl() = server.isValidUrl()

    /**
     * Prints only the level map, leaving out the server and pattern.
     */
    override fun toString(): String {
        return categoryConfiguration.toString()
    }
}
