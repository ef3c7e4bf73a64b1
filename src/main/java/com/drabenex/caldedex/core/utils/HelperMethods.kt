/*
 * Shared helpers for logging categories, casts, JSON value cleanup, timing, exception-swallowing
 * calls and request error mapping. handleRequest turns any call into an Either, sorting failures
 * into parse, timeout or unexpected HttpError values. sanitizeJsonValue and the jsonString helpers
 * call each other recursively, and every value they convert to a string is logged at debug level.
 * The InternalLoadResult extensions read either the selected instance or the first successful
 * instance, so they may describe different ads.
 */
package com.drabenex.caldedex.core.utils

import com.drabenex.caldedex.core.api.entities.HttpError
import com.drabenex.caldedex.core.domain.core.Either
import com.drabenex.caldedex.core.domain.core.error
import com.drabenex.caldedex.core.domain.core.success
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import com.weldedor.android.caldedex.core.internal.AdNetwork
import com.weldedor.android.caldedex.core.internal.AdResult
import com.weldedor.android.caldedex.core.internal.Clock2
import com.weldedor.android.caldedex.core.internal.InternalLoadResult
import com.weldedor.android.caldedex.core.internal.http
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Each access returns the same shared Category object.
 */
internal val Category.Companion.apiRequest: Category
    get() = API_REQUEST_CATEGORY

private val API_REQUEST_CATEGORY: Category = Category("API-REQUEST")

/**
 * Safe cast that yields null on a mismatch; because T is reified, the check happens at runtime.
 */
inline fun <reified T> Any.asTypeOrNull():T? {
    return this as? T
}

/**
 * Falls back to default when the receiver is not a T.
 */
inline fun <reified T> Any.asTypeOrDefault(default:T):T {
    return this as? T ?: default
}

// Returns the enum constant whose mapped value equals the given one
inline fun <reified T: Enum<T>, V> ((T) -> V?).find(type: V?): T? =
    enumValues<T>().firstOrNull { this(it) == type }



// Keeps JSON-compatible values and turns anything else into a string
internal fun Any?.sanitizeJsonValue(): Any {
    // Strings, booleans, ints and longs pass through unchanged. Sets keep only their String
    // elements and drop the rest. Maps become strings like "{a=1, b=x}" and lists become "1, x"
    // with no brackets, with each value sanitized recursively.
    return when (this) {
        is String -> this
        is Boolean -> this
        is Int -> this
        is Long -> this
        is Double -> {
            // Infinity fails this test and NaN fails every comparison, so both become the strings
            // "Infinity" and "NaN".
            if (abs(this) <= Double.MAX_VALUE) this
            else this.toString().also { sanitizeJsonValueLogMessage(it) }
        }
        is Float -> {
            // A finite Float is widened to a Double.
            if (abs(this) <= Float.MAX_VALUE)  this.toDouble()
            else this.toString().also { sanitizeJsonValueLogMessage(it) }
        }
        is Set<*> -> this.filterIsInstance<String>().toSet()
        is Map<*, *> -> {
            (this).jsonString().also { sanitizeJsonValueLogMessage(it) }
        }
        is List<*> -> {
            (this).jsonString().also { sanitizeJsonValueLogMessage(it) }
        }
        else -> {
           this.toString().also { sanitizeJsonValueLogMessage(it) }
        }
    }
}

/**
 * Logs every value that was converted to a string.
 */
private fun sanitizeJsonValueLogMessage(s: String) {
    CaldeDexLogger.debug(Category.http) { "(HelperMethods) sanitizeJsonValue: $s" }
}

private fun Map<*, *>.jsonString(): String {
    return entries.joinToString(separator = ", ", prefix = "{", postfix = "}") { "${it.key}=${it.value.sanitizeJsonValue()}" }
}

private fun List<*>.jsonString(): String {
    return joinToString(separator = ", ") { it.sanitizeJsonValue().toString() }
}

/**
 * Keeps the segment before the first hyphen, the first 8 hex characters of a standard UUID string.
 */
internal fun UUID.short(): String {
    return this.toString().split("-").first()
}

/**
 * Null when no instance is selected.
 */
internal val InternalLoadResult.adNetwork: String?
    get() = findSelectedInstance()?.getMappedSubNetwork()

internal val InternalLoadResult.mediationKey: AdNetwork?
    get() = findSelectedInstance()?.information?.mediationKey

val AdResult.Success.mediationKey: AdNetwork
    get() = information.mediationKey

/**
 * Reads the first Success in instances, not the selected instance used by adNetwork.
 */
internal val InternalLoadResult.networkName: String?
    get() = instances.filterIsInstance<AdResult.Success>().firstOrNull()?.information?.name

internal val InternalLoadResult.subNetworkName: String?
    get() = instances.filterIsInstance<AdResult.Success>().firstOrNull()?.subNetwork

val AdResult.Success.networkName: String
    get() = information.name


/**
 * Empty string when no instance is selected.
 */
internal fun InternalLoadResult.successLogInfo(): String {
    return findSelectedInstance()
        ?.let { "mediation: ${it.mapping.name} - ad network: ${it.getMappedSubNetwork()} - iid: ${it.information.id}" }
        .orEmpty()
}

/**
 * The clock difference is read as milliseconds; for example, readings of 1000 and 1250 give 250
 * ms. If block throws, no duration is returned.
 */
internal fun <T> measureTimeAndReturn(timeProvider: Clock2, block: () -> T): Pair<Duration, T> {
    val start= timeProvider.now()
    val result = block()
    val end = timeProvider.now()

    val round2 =  (end-start).toDuration(DurationUnit.MILLISECONDS)
    return Pair( round2 , result)
}

/**
 * Catches every Throwable, including coroutine cancellation, logs it, and returns errorResult.
 */
fun <T> safeCall(errorResult: T, func: () -> T): T {
    return try {
        func()
    } catch (exception: Throwable) {
        CaldeDexLogger.warning { "(HelperMethods) safeCall: ${exception.message}" }
        CaldeDexLogger.debug {  "(HelperMethods) safeCall: ${exception.stackTraceToString()}" }
        errorResult
    }
}

/**
 * Returns func's result on success and Unit after a failure, so callers get Any? and must cast.
 * The error callback runs before the logging.
 */
fun <T> safeCall(
    category: Category = Category.default,
    error: (Throwable) -> Unit = {},
    func: () -> T
): Any? {
    try {
        return func()
    } catch (exception: Throwable) {
        error(exception)
        CaldeDexLogger.warning(tag = category) { "(HelperMethods) safeCall: ${exception.message}" }
        CaldeDexLogger.debug (category) { "(HelperMethods) safeCall: ${exception.stackTraceToString()}" }
    }
    return Unit
}


val DTO_PARSE_CATEGORY = Category("DTO-PARSE")
val Category.Companion.dtoParse: Category
    get() = DTO_PARSE_CATEGORY


/**
 * Wraps call's result in success, or maps its failure to an HttpError.
 */
public suspend fun <T> handleRequest(requestName: String = "unknown", call: suspend () -> T): Either<HttpError, T> {
    return try {
        val response = call()
        success(response)
    } catch (e: NullPointerException) {
        // A NullPointerException is treated as a DTO parse failure, such as a missing required
        // field.
        val simpleCause = e.javaClass.simpleName
        val message = e.message
        CaldeDexLogger.error(tag = Category.dtoParse) {
            val stacktrace = e.stackTrace
            val filteredStacktrace = stacktrace.filter { element ->
                element.className.startsWith("com.drabenex.") ||
                        element.className.startsWith("com.weldedor.")
            }
            // Prefers frames from the project's own packages and falls back to the full trace when
            // none match; only the first 5 frames go into the error log.
            val relevantStacktrace = if (filteredStacktrace.isNotEmpty()) {
                filteredStacktrace
            } else {
                stacktrace.toList()
            }
            "Parsing error on request '$requestName': $simpleCause - $message. Origin: ${
                relevantStacktrace.take(
                    5
                ).joinToString("|")
            }"
        }
        CaldeDexLogger.debug (tag = Category.dtoParse) {
            val stacktrace = e.stackTrace
            "Parsing error on request '$requestName': ${e.message}. Stacktrace ${stacktrace.joinToString("|")}"
        }
        error(HttpError.Unexpected(message = e.message.orEmpty()))
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not turned into an HttpError.
        throw e
    } catch (e: Throwable) {
        CaldeDexLogger.error(tag = Category.apiRequest) {
            "Request '$requestName' failed: ${e.javaClass.simpleName} - ${e.message}\n" +
                    e.stackTraceToString()
        }
        // Timeouts map to SocketTimeout, and everything else maps to Unexpected with its message.
        val error = when(e) {
            is SocketTimeoutException -> HttpError.SocketTimeout
            else -> HttpError.Unexpected(message = e.message.orEmpty())
        }
        error(error)
    }
}
