/*
 * Gson-mapped analytics and mmp plugin init lists, either of which may be null.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName as JsonKey

internal data class PluginsDto(
    @field:JsonKey("analytics") val analytics: List<PluginInitDTO>?,
    @field:JsonKey("mmp") val mmp: List<PluginInitDTO>?,
)
