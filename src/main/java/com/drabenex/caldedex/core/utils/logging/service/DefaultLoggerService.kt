package com.drabenex.caldedex.core.utils.logging.service

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.Level
import com.drabenex.caldedex.core.utils.logging.Logger
import com.drabenex.caldedex.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.caldedex.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.caldedex.core.utils.logging.config.LoggersConfiguration
import com.drabenex.caldedex.core.utils.logging.loggers.LocalLogger
import com.drabenex.caldedex.core.utils.logging.loggers.LogsApi
import com.drabenex.caldedex.core.utils.logging.loggers.RemoteLoggerV2
import com.weldedor.android.caldedex.core.internal.Clock
import com.weldedor.android.caldedex.core.internal.SdkConfig
import com.weldedor.android.caldedex.core.internal.ServiceLocator

/**
 * The started logger: writes to logcat as the server's local configuration says; in debug
 * (verbose) mode every category is written from DEBUG up. With the server's remote configuration,
 * the logs also go in batches to caldedex/logs (RemoteLoggerV2), which reports the test (debug)
 * and verbose (persist) flags of the start.
 */
class DefaultLoggerService(
    debug: Boolean,
    persist: Boolean,
    configuration: LoggersConfiguration,
) : LoggerService {
    private val formatter = LogsFormatterService()
    private val loggers: List<Logger> = listOfNotNull(
        if (debug) {
            LocalLogger(LocalLoggerConfiguration(VERBOSE_PATTERN, CategoryLoggerConfiguration(mapOf(CategoryLoggerConfiguration.anyCategory to Level.DEBUG)), null), formatter)
        } else {
            configuration.local?.let { LocalLogger(it, formatter) }
        },
        configuration.remote?.let {
            RemoteLoggerV2(
                debug, persist, it, ServiceLocator.retrofit.value.create(LogsApi::class.java), Clock(),
                ServiceLocator.initializer.value.appDetails, ServiceLocator.deviceInfoCollector.value,
                ServiceLocator.userPropertiesRepository, SdkConfig.INSTANCE,
            )
        },
    )

    suspend fun init() {
        loggers.forEach { it.init() }
    }

    override fun log(timestamp: Long?, category: Category, level: Level, message: () -> String) {
        if (loggers.isEmpty()) return
        val text = message()
        loggers.forEach { it.log(timestamp, category, level, text) }
    }

    override fun clear() {
        loggers.forEach { it.cancel() }
    }

    private companion object {
        const val VERBOSE_PATTERN = "{message}"
    }
}
