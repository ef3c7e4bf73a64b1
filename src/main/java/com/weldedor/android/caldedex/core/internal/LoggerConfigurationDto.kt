/*
 * Gson-mapped logger settings that convert into a LocalLoggerConfiguration, turning the
 * category-to-level-name strings into typed Category and Level pairs.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.caldedex.core.utils.logging.config.LocalLoggerConfiguration
import com.google.gson.annotations.SerializedName

internal class LoggerConfigurationDto(
    @SerializedName("pattern")
    private val pattern: String,
    @SerializedName("categories")
    private val categories: Map<String, String>,
    @SerializedName("message_max_length")
    private val messageMaxLength: Int?
) {
    fun toLocalLoggerConfiguration() = LocalLoggerConfiguration(
        pattern = pattern,
        categoryConfiguration = CategoryLoggerConfiguration(
            levels =
                categories
                    .mapNotNull { item ->
                        Level.entries
                            .firstOrNull { level -> level.name == item.value }
                            ?.let { level -> Category(item.key) to level }
                    }.toMap()
        ),
        maxMessageLength = messageMaxLength
    )
}
