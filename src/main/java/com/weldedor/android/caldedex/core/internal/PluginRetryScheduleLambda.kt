/*
 * Retries a plugin initialization with exponential backoff until an attempt succeeds or the cap is
 * reached. It then reports success or failure to the initializer.
 */
package com.weldedor.android.caldedex.core.internal

import android.content.Context
import com.drabenex.caldedex.core.domain.plugin.PluginType
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlin.math.min
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

internal suspend fun scheduleRetries(
    maxAttempts: Int,
    initializer: PluginInitializer,
    plugin: Any,
    context: Context,
    config: PluginConfiguration,
    waitResult: Long,
    adapterTypes: Set<PluginType>,
) {
    val noLimit = maxAttempts < 0
    // A negative maxAttempts means no limit. Otherwise the cap is at most 10: 25 gives 10, and 0
    // skips the loop and goes straight to failure.
    val cap = if (noLimit) 10 else maxAttempts.coerceAtMost(10)
    var attempt = 0
    // When noLimit is true this condition never turns false, so the loop ends only through a
    // successful attempt.
    while (noLimit || attempt < cap) {
        // The delay doubles from 1000 ms and is capped at 30000 ms. Attempt 0 waits 1000 ms and
        // attempt 4 waits 16000 ms; attempt 5 would be 32000 ms, so it becomes 30000 ms. Holding
        // the shift count at 30 keeps the product within Long range.
        val backoffDelay = min(1000L * (1L shl attempt.coerceAtMost(30)), 30_000L)
        CaldeDexLogger.debug(InitLogCategory.initTag) {
            "Plugin retry #${attempt + 1}${if (noLimit) " (unlimited, capped at 10)" else "/$maxAttempts"} " +
                "in ${backoffDelay}ms: ${config.className}"
        }
        // The delay comes before every attempt, so even the first retry waits one second.
        delay(backoffDelay.milliseconds)
        attempt++

        val result = initializer.initWithTimeout(plugin, context, config.params, waitResult, adapterTypes)
        when {
            result.isSuccess -> {
                initializer.onPluginInitialized(plugin)
                return
            }
            else -> {
                CaldeDexLogger.info(InitLogCategory.initTag) {
                    "Plugin retry #$attempt failed: ${config.className} (${result.exceptionOrNull()?.message})"
                }
            }
        }
    }

    CaldeDexLogger.warning(InitLogCategory.initTag) {
        "Plugin initialization failed after $cap retries: ${config.className}"
    }
    // Reached only after cap failed attempts, or at once when cap is 0.
    initializer.onInitFailed()
}
