package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.domain.plugin.PluginType

/** A plugin the init or settings answer names: the class to load, its params and its type. */
data class Plugin(
    val id: String,
    val name: String,
    val className: String,
    val params: Map<String, Any>,
    val initTimeout: Long,
    val type: PluginType,
)
