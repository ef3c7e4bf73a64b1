/*
 * Converts the remote logger section of the init response into a RemoteLoggerConfiguration.
 * Server, pattern and max message length pass through, and the category-to-level string map
 * becomes typed levels.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.caldedex.core.utils.logging.config.RemoteLoggerConfiguration

internal class RemoteLoggerConfigDto(
    @SerializedName("server")
    private val server: ServerConfigDto,
    @SerializedName("pattern")
    private val pattern: String,
    @SerializedName("categories")
    private val categories: Map<String, String>,
    @SerializedName("message_max_length")
    private val messageMaxLength: Int?,
) {

    /**
     * A level string must match a Level entry name exactly, case included. A pair whose level
     * matches no entry is dropped rather than failing the whole configuration. For example,
     * {"net":"DEBUG","ui":"verbose"} keeps only net if only DEBUG matches an entry name.
     */
    fun toRemoteLoggerConfiguration(): RemoteLoggerConfiguration {
        return RemoteLoggerConfiguration(
            server = server.toServerConfiguration(),
            pattern = pattern,
            categoryConfiguration = CategoryLoggerConfiguration(
                levels = categories
                    .mapNotNull { (category, level) ->
                        (Level.entries.firstOrNull { it.name == level })?.let {
                            Category(category) to it
                        }
                    }
                    .toMap()
            ),
            maxMessageLength = messageMaxLength
        )
    }
}
