/*
 * Fetches remote settings once and applies them: it sets the internal toggles, starts the logger
 * or marks its start as failed, restricts placement names, configures segmentation sessions and
 * keeps plugins for later. start must run before startBlock, because startBlock only initializes
 * plugins that a successful start stored, and it clears them so a second call does nothing. The
 * fetched flag makes start return early after a success, while a failure leaves it false so start
 * can be called again. Either way, start ends by replacing any SettingsFetched interceptor with
 * one that holds the outcome.
 */
package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.util.Log
import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger

internal class DefaultSettingsService(
    private val settingsRepository: SettingsRequestFactory,
    private val settingsFetcher: SuspendAdRequestHandler,
    private val placementsStore: AllowedFilter,
    private val pluginInitializer: PluginsInitializer,
    private val application: Application,
) : AdStarter {

    /**
     * Becomes true once the settings request returns, and goes back to false if any later step
     * inside the try throws.
     */
    private var fetched = false

    /**
     * Plugins from the last fetch made with the app toggle on, waiting for startBlock; null when
     * none are pending.
     */
    private var pendingPlugins: List<Plugin>? = null

    // Initializes the plugins kept from the last successful fetch, only once.
    override suspend fun startBlock() {
        val plugins = pendingPlugins ?: return
        pendingPlugins = null
        CaldeDexLogger.debug(InitLogCategory.initTag) { describePlugins(plugins) }
        pluginInitializer.initialize(application, plugins)
    }

    override val isRunning: Boolean get() = fetched

    override suspend fun start() {
        if (fetched) {
            CaldeDexLogger.info(InitLogCategory.initTag) { describeAlreadyFetched() }
            return
        }

        try {
            val request = settingsRepository.createRequest()
            val settings = settingsFetcher.handle(request)
            // Set before the toggle, logger and placement steps, so an exception in any of them is
            // caught and turns it back to false.
            fetched = true
            CaldeDexLogger.info(InitLogCategory.initTag) { describeFetched() }
            CaldeDexLogger.debug(InitLogCategory.initTag) { describeSettings(settings) }
            CaldeDexToggles.setInternalToggles(settings.toggles)
            if (CaldeDexToggles.isLoggerEnabled) {
                CaldeDexLogger.startWith(
                    remote = request.test,
                    local = request.verbose,
                    lyticsKey = settings.loggersConfiguration,
                )
            } else {
                CaldeDexLogger.startWithInitFailed()
            }
            // With the app toggle off, placements, the session configuration and plugins are left
            // untouched, although fetched stays true.
            if (CaldeDexToggles.isAppEnabled) {
                logPlacements(settings)
                saveSettings(settings)
                pendingPlugins = settings.plugins
            }
        } catch (exception: Exception) {
            fetched = false
            CaldeDexLogger.error(InitLogCategory.initTag) { describeError(exception) }
            Log.e("[WeldeDor]", "X3M SDK settings failure. Message: ${exception.message}")
        }
        InterceptorRegistry.removeInterceptors(SettingsFetched::class)
        InterceptorRegistry.addInterceptor(SettingsFetched(fetched))
    }

    private suspend fun saveSettings(settings: Settings) {
        // Settings without a segmentation session configuration skip this step.
        val session = settings.segmentationSessionConfiguration ?: return
        CaldeDexLogger.info(InitLogCategory.initTag) { describeSaving() }
        ServiceLocator.reportService.value.configure(session)
    }

    private fun logPlacements(settings: Settings) {
        if (CaldeDexToggles.isUseSettingsPlacementsEnabled) {
            CaldeDexLogger.debug(InitLogCategory.initTag) { describePlacements(settings) }
            placementsStore.setAllowedNames(settings.placements)
        }
    }

    private fun describePlacements(settings: Settings): String =
        "Settings placements: ${settings.placements}"

    private fun describePlugins(plugins: List<Plugin>): String =
        "Initializing ${plugins.size} settings-stage plugin(s) after consent resolution"

    private fun describeAlreadyFetched(): String =
        "Settings already fetched."

    private fun describeFetched(): String =
        "Settings fetched successfully"

    private fun describeSaving(): String =
        "Saving segmentation session configuration from settings"

    private fun describeSettings(settings: Settings): String =
        "Settings: $settings"

    private fun describeError(exception: Exception): String =
        "Error fetching settings: ${exception.toDiagnosticString()}"
}

/**
 * For example, an IOException with the message timeout becomes "IOException: timeout", and a null
 * message prints as null.
 */
private fun Exception.toDiagnosticString(): String = "${javaClass.simpleName}: $message"
