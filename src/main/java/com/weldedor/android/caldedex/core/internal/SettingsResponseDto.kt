/*
 * Converts a Gson-read settings response into Settings and fills in defaults for missing parts.
 * Toggles and placements pass straight through, loggers default to disabled, and a missing session
 * block stays null. The analytics and MMP plugin lists are tagged with their type and joined.
 * userContext is the only public field, and toSettings does not read it.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.plugin.PluginType
import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName

internal data class SettingsResponseDto(
    @SerializedName("toggles") private val toggles: Set<String>,
    @SerializedName("loggers") private val loggersConfiguration: LoggingConfigDto?,
    @SerializedName("ssc") private val segmentationSessionConfiguration: ReportSettingsDto?,
    @SerializedName("placements") private val placements: Set<String>?,
    @SerializedName("plugins") private val plugins: PluginsDto?,
    @SerializedName("context") val userContext: UserContextDto?,
) {

    fun toSettings(): Settings {
        val loggers = loggersConfiguration?.toLoggersConfiguration() ?: LoggersConfiguration.disabled
        val sessionSettings = segmentationSessionConfiguration?.toReportSettings()
        // A missing plugins block or a missing list gives an empty list; in the joined result,
        // analytics entries come before MMP entries.
        val analytics = (plugins?.analytics.orEmpty()).map { it.toPlugin(PluginType.ANALYTICS) }
        val mmp = (plugins?.mmp.orEmpty()).map { it.toPlugin(PluginType.MMP) }
        return Settings(
            toggles = toggles,
            loggersConfiguration = loggers,
            segmentationSessionConfiguration = sessionSettings,
            placements = placements,
            plugins = analytics + mmp
        )
    }
}
