/*
 * Holds plugin settings that Gson reads from JSON and turns them into a Plugin, adding the
 * PluginType the caller supplies.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.plugin.PluginType
import com.google.gson.annotations.SerializedName as c_2

internal data class PluginInitDTO(
    @c_2("id") private var id: String,
    @c_2("name") private var name: String,
    @c_2("classname") private var classname: String,
    @c_2("params") private var params: Map<String, Any>,
    @c_2("init_timeout") private var initTimeout: Long?,
) {
    /**
     * A missing or null init_timeout falls back to 5_000L, so a payload without that key yields
     * initTimeout 5000.
     */
    fun toPlugin(type: PluginType): Plugin {
        return Plugin(
            id = id,
            name = name,
            className = classname,
            params = params,
            initTimeout = initTimeout ?: 5_000L,
            type = type,
        )
    }
}
