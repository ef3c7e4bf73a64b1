/*
 * Loads a plugin class by name through reflection and initializes it under a timeout. Subclasses
 * supply the config map and the success and failure callbacks. A blank name or a class that cannot
 * be instantiated calls onInitFailed with no retries. A failed or timed-out initialization is
 * logged, and scheduleRetries is launched on the injected scope instead of calling either
 * callback.
 */
package com.weldedor.android.caldedex.core.internal

import android.content.Context
import com.drabenex.caldedex.core.domain.plugin.InitializablePlugin
import com.drabenex.caldedex.core.domain.plugin.PluginInitConfig
import com.drabenex.caldedex.core.domain.plugin.PluginType
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.milliseconds

/**
 * Retries are launched on this scope and are not awaited by initializePlugin, so they may still
 * run after it returns.
 */
internal abstract class PluginInitializer(
    private val scope: CoroutineScope
) {

    abstract fun onPluginInitialized(plugin: Any)
    abstract fun onInitFailed()
    /**
     * Turns the configuration's params into the map placed in PluginInitConfig next to the plugin
     * types.
     */
    protected abstract fun createConfig(params: Map<String, Any>): Map<String, Any>

    suspend fun initializePlugin(
        context: Context,
        config: PluginConfiguration,
        initTimeout: Long,
        plugins: Set<PluginType>
    ) {
        // A name that is empty or only whitespace fails at once, before any reflection.
        if (config.className.isBlank()) {
            CaldeDexLogger.warning(InitLogCategory.initTag) { emptyClassNameMessage() }
            onInitFailed()
            return
        }

        val plugin = try {
            // Requires a no-argument constructor. A missing class, a missing constructor or a
            // constructor that throws lands in the catch below and fails without retries.
            val instance = Class.forName(config.className).getDeclaredConstructor().newInstance()
            CaldeDexLogger.debug(InitLogCategory.initTag) { adapterFoundMessage(config) }
            instance
        } catch (e: Exception) {
            CaldeDexLogger.info(InitLogCategory.initTag) { adapterNotFoundMessage(config, e) }
            onInitFailed()
            return
        }

        val params = config.params
        val result = initWithTimeout(plugin, context, params, initTimeout, plugins)

        if (result.isSuccess) {
            onPluginInitialized(plugin)
        } else {
            CaldeDexLogger.info(InitLogCategory.initTag) { initFailedMessage(config, result) }
            // max_retries may be any Number, so 2.7 becomes 2. A missing or non-numeric value
            // gives 3.
            val maxRetries = (config.params["max_retries"] as? Number)?.toInt() ?: 3
            // Retries run in the background on the injected scope
            scope.launch { scheduleRetries(maxRetries, this@PluginInitializer, plugin, context, config, initTimeout, plugins) }
        }
    }

    private fun emptyClassNameMessage(): String {
        return "Plugin className is empty, skipping initialization"
    }

    private fun adapterFoundMessage(config: PluginConfiguration): String {
        return "Plugin adapter found: ${config.className}"
    }

    private fun adapterNotFoundMessage(config: PluginConfiguration, e: Exception): String {
        return "Plugin adapter not found: ${config.className} (${e.message})"
    }

    private fun initFailedMessage(
        config: PluginConfiguration,
        result: Result<Any>,
    ): String {
        return "Plugin initialization failed: ${config.className} (${result.exceptionOrNull()?.message})"
    }

    internal suspend fun initWithTimeout(
        plugin: Any,
        context: Context,
        params: Map<String, Any>,
        initTimeout: Long,
        plugins: Set<PluginType>
    ): Result<Any> {
        // A class without the plugin interface is treated as initialized
        if (plugin !is InitializablePlugin) {
            CaldeDexLogger.warning(InitLogCategory.initTag) { notInitializableMessage(plugin) }
            // A success result means the caller passes this instance to onPluginInitialized.
            return Result.success("")
        }

        // A zero or negative timeout falls back to 5000 ms, so -1 becomes 5000.
        val timeout = if (initTimeout <= 0) {
            CaldeDexLogger.warning(InitLogCategory.initTag) { invalidTimeoutMessage(initTimeout) }
            5000L
        } else initTimeout

        val config = PluginInitConfig(createConfig(params), plugins)

        return try {
            // TimeoutCancellationException is a CancellationException subclass, so it has to be
            // caught first to turn into a failure instead of being rethrown. Other cancellations
            // propagate so that coroutine cancellation keeps working.
            withTimeout(timeout.milliseconds) { plugin.initialize(context, config) }
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun notInitializableMessage(plugin: Any): String {
        return "Plugin class ${plugin.javaClass.name} does not implement InitializablePlugin"
    }

    private fun invalidTimeoutMessage(initTimeout: Long): String {
        return "Invalid initTimeout: $initTimeout, using default"
    }
}
