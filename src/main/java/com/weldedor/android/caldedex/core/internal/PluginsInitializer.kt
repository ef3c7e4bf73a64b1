package com.weldedor.android.caldedex.core.internal

import android.app.Application

/** Starts the plugins that the init or settings answer names. */
internal fun interface PluginsInitializer {
    suspend fun initialize(application: Application, plugins: List<Plugin>)
}
