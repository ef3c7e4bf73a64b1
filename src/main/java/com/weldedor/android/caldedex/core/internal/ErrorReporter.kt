/*
 * Takes pending requests from the request filter, logs each as JSON at a level picked from its
 * type prefix, reports it through notifyError and hands it back to the filter through process.
 * flush is the entry point and delegates to filterEligible. retryWithBackoff is a generic retry
 * loop with capped exponential delay.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.apiRequest
import com.drabenex.caldedex.core.utils.handleRequest
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ErrorReporter(
    val coroutineScope: CoroutineScope,
    internal val requestSender: ErrorSender,
    private val requestFilter: AsyncRequestHandler,
    private val nameProvider: EventJsonSerializer,
    val repository: ErrorReportApi,
    val configProvider: AppDetails,
    val clock: UserPropertiesStore,
    val logSink: SuspendTask,
    val settings: AppStatusSource,
    val isDebug: Boolean,
    val isEnabled: Boolean,
    val policy: ConsentInfoProvider,
    val eventSink: GlobalStatService,
    val fallback: UserContextService?,
) {
    /** Hands the crashes the request filter collected on to the reports, under the name the start calls. */
    suspend fun flush() = filterEligible()

    internal suspend fun filterEligible() {
        val eligibleRequests = requestFilter.processNext()
            .filter { reportIfRequired(it, true) }

        // reportIfRequired returns true on every path, so each request from processNext reaches
        // process here, after its report attempt.
        eligibleRequests.forEach { requestFilter.process(it) }
    }

    suspend fun reportIfRequired(request: AdRequest2, isSdkEnabled: Boolean): Boolean {
        logResult(request)
        // When isSdkEnabled is false the request is still logged and still counted eligible; only
        // the report call is skipped.
        if (isSdkEnabled) {
            // notifyError retries with backoff when send_reports_retry_enabled is on; the
            // exception from the final attempt stops here and is only logged.
            handleRequest("caldedex/error") { notifyError(request) }
        }
        return true
    }

    private suspend fun logResult(request: AdRequest2) {
        val nonEncryptedJson = nameProvider.toJson(request)
        when {
            // Matching ignores case, so "EXIT" and "exit" prefixes both log at info; "init"
            // prefixes log as warnings and any other type logs as an error.
            request.type.startsWith("exit", ignoreCase = true) -> {
                CaldeDexLogger.info(Category.reportCategory) {
                    nonEncryptedJson
                }
            }

            request.type.startsWith("init", ignoreCase = true) -> {
                CaldeDexLogger.warning(Category.reportCategory) { nonEncryptedJson }
            }

            else -> {
                CaldeDexLogger.error(Category.reportCategory) { nonEncryptedJson }
            }
        }
    }

    suspend fun <T> retryWithBackoff(
        maxAttempts: Int,
        delayMillis: Long,
        maxDelayMillis: Long,
        backoffFactor: Double,
        action: suspend () -> T,
    ): T {
        var currentDelay = delayMillis

        // With 3 attempts, delay 100, factor 2 and cap 150, attempts 1 and 2 are caught and
        // followed by waits of 100 and 150 ms (200 capped). Attempt 3 then runs outside the try,
        // so its exception propagates. A maxAttempts of 1 or less skips the loop and makes one
        // uncaught call.
        repeat(maxAttempts - 1) { attempt ->
            try {
                return action()
            } catch (e: Exception) {
                CaldeDexLogger.error(Category.apiRequest) {
                    "Send error request failed (attempt ${attempt + 1}/$maxAttempts): " +
                        "${e::class.java.simpleName} - ${e.message}\n${e.stackTraceToString()}"
                }
                delay(currentDelay)
                currentDelay = (currentDelay * backoffFactor).toLong().coerceAtMost(maxDelayMillis)
            }
        }

        return action() // Final attempt without catching
    }
}

internal val Category.Companion.reportCategory: Category
    get() = REPORT_CATEGORY

/**
 * A single Category instance, reached through the companion extension as Category.reportCategory.
 */
private val REPORT_CATEGORY: Category = Category("ERROR-REPORT")
