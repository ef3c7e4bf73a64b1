package com.weldedor.android.caldedex.core.internal

/** The settings answer's name for a [Plugin]. */
internal typealias PluginConfig = Plugin
