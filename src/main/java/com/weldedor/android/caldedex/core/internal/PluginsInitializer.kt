package com.weldedor.android.caldedex.core.internal

import android.app.Application
import com.drabenex.caldedex.core.domain.plugin.PluginServiceProvider
import com.drabenex.caldedex.core.domain.plugin.PluginType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Initializes the plugins of the settings and init answers. One plugin class listed for several
 * types is initialized once for all of them; a class already initialized or initializing is
 * skipped. Retries of a failed plugin run on the scope, after this returns.
 */
internal class PluginsInitializer(
    @JvmField val userDataSource: UserDataSource,
    private val scope: CoroutineScope,
) {
    enum class State { INITIALIZING, INITIALIZED }

    /** By plugin class name; a failed plugin's entry is removed. */
    @JvmField
    val states = ConcurrentHashMap<String, State>()

    suspend fun initialize(application: Application, plugins: List<Plugin>) = coroutineScope {
        plugins.groupBy { it.className }.forEach { (className, group) ->
            if (states.putIfAbsent(className, State.INITIALIZING) != null) return@forEach
            val types = group.map { it.type }.toSet()
            val plugin = group.first()
            launch {
                PluginInitializer2(this@PluginsInitializer, types, className, scope).initializePlugin(
                    application, PluginConfiguration(className, plugin.params), plugin.initTimeout, types,
                )
            }
        }
    }

    fun markPluginInitialized(plugin: Any, type: PluginType) {
        PluginServiceProvider.register(plugin, type)
    }
}
