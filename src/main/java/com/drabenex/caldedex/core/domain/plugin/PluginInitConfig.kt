package com.drabenex.caldedex.core.domain.plugin

/**
 * Standardized initialization configuration passed to plugin initializers.
 * - params: arbitrary values for plugin-specific needs.
 * - roles: the plugin types the plugin is initialized for.
 */
public data class PluginInitConfig(
    val params: Map<String, Any>,
    val roles: Set<PluginType> = emptySet(),
)
