/*
 * Sends the initialization request through InitService inside handleRequest and retries it with a
 * fixed delay. When both network-aware toggles are on, it first waits up to 15 seconds on the
 * visibility provider, if one was given. The attempt count and the delay come from the
 * InstanceIdStore, and the headers come from the optional UserContextService or are an empty map.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.apiRequest
import com.drabenex.caldedex.core.utils.handleRequest
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

internal class InitRetryClient(
    private val network: InitService,
    private val toggles: InstanceIdStore,
    private val logger: AdStarter,
    private val fallback: UserContextService? = null,
    private val gatingWaiter: AppVisibilityProvider? = null
) : InitClient {
    override suspend fun initialize(request: InitializationRequest): InitResult {
        return handleRequest("caldedex/init") {
            val timeout = 15.seconds
            // Both toggles must be true for the wait to happen, and a null gatingWaiter skips the
            // wait without failing.
            if (CaldeDexToggles.isNetworkAwareRetryEnabled && CaldeDexToggles.isNetworkAwareInitGatingEnabled) {
                CaldeDexLogger.debug(Category.initialization) {
                    "Init connectivity gating enabled. Waiting up to ${timeout.inWholeSeconds}s."
                }
                gatingWaiter?.await(timeout)
            }

            val retryDelay = toggles.initialRetryDelay().milliseconds
            val initRetries = toggles.initialRetrySize()

            retryWithBackoff(
                attempts = initRetries, delayMillis = retryDelay.inWholeMilliseconds
            ) {

                network.post(
                    request = request, headers = fallback?.callHeaders ?: emptyMap()
                )
            }
        }
    }

    /**
     * Runs block up to attempts times, and the delay stays the same between tries. For example,
     * attempts 3 with 500 ms means up to two failures are caught, logged and each followed by 500
     * ms, and then a final call whose exception propagates. With attempts of 1 or less, repeat
     * runs zero times and block runs once.
     */
    private suspend fun <T> retryWithBackoff(
        attempts: Int, delayMillis: Long, block: suspend () -> T
    ): T {
        repeat(attempts - 1) { attempt ->
            try {
                return block()
            } catch (e: Exception) {
                CaldeDexLogger.error(Category.apiRequest) {
                        "Initialization request failed (attempt ${attempt + 1}/$attempts): ${e::class.java.simpleName} - ${e.message}\n${
                            e.stackTraceToString()
                        }"
                    }
                delay(delayMillis)
            }
        }

        // Reached only after every earlier attempt failed, or straight away when attempts is 1 or
        // less.
        CaldeDexLogger.warning(Category.apiRequest) {
                "Retrying initialization after error."
            }

        // Final retry; throw if it fails
        return block()
    }

    companion object {
        fun logToggles() {
            CaldeDexLogger.debug(Category.initialization) { "Toggles: ${CaldeDexToggles.getAll()}" }
        }
    }

}
