/*
 * Wraps one plugin's initialization as a suspend callable. Invoking it passes the captured Android
 * context and config to initialize and returns that Result.
 */
package com.weldedor.android.caldedex.core.internal

import android.content.Context
import com.drabenex.caldedex.core.domain.plugin.InitializablePlugin
import com.drabenex.caldedex.core.domain.plugin.PluginInitConfig

internal class PluginInitializationLambda(
    private val initializer: InitializablePlugin,
    private val context: Context,
    private val config: PluginInitConfig
) {
    suspend operator fun invoke(): Result<String> = initializer.initialize(context, config)
}
