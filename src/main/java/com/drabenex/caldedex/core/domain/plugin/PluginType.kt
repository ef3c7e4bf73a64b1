package com.drabenex.caldedex.core.domain.plugin

/** The kinds of plugin the backend starts: analytics services and measurement partners. */
enum class PluginType {
    ANALYTICS,
    MMP,
}
