/*
 * Holds logging settings that Gson reads, with optional remote and local sections.
 * toLoggersConfiguration converts each section, and a section missing from the JSON becomes null
 * in the result.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName as JsonKey

internal class LoggingConfigDto(
    @field:JsonKey("remote")
    private val remoteConfig: RemoteLoggerConfigDto? = null,
    @field:JsonKey("local")
    private val localConfig: LoggerConfigurationDto? = null,
) {
    fun toLoggersConfiguration(): LoggersConfiguration = LoggersConfiguration(
        remote = remoteConfig?.toRemoteLoggerConfiguration(),
        local = localConfig?.toLocalLoggerConfiguration(),
    )
}
