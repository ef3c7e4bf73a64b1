/*
 * Probes a list of HTTP or HTTPS URLs concurrently and reports which ones answered and which
 * failed. check validates its input and launches work in the injected scope on the IO dispatcher.
 * Each host runs through checkHost under an eight-permit semaphore, and the outcomes are split
 * into reachable hosts, sorted by response time, and unreachable ones. The result goes to the
 * callback on callbackDispatcher. checkHost validates the URL, sends HEAD requests with retries
 * and turns the last failure into an MRGSError through errorCode and message.
 */
package games.my.mrgs.internal.hostchecker

import android.util.Log
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSHostChecker
import games.my.mrgs.utils.optional.Consumer
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HostChecker @JvmOverloads constructor(
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() +
            Dispatchers.Default +
            CoroutineName("MRGSHostChecker")
    ),
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) : MRGSHostChecker() {
    /**
     * Uses a config built with the builder's defaults.
     */
    override fun check(hosts: List<String>, callback: Consumer<MRGSHostChecker.HostCheckResult>) {
        check(hosts, HostCheckConfig.newBuilder().build(), callback)
    }

    override fun check(
        hosts: List<String>,
        config: HostCheckConfig,
        callback: Consumer<MRGSHostChecker.HostCheckResult>
    ) {
        // Throws on the caller's thread before any coroutine starts, so an empty list never
        // reaches the callback.
        require(hosts.isNotEmpty()) { "hosts must not be empty" }
        // Takes a copy so that later changes to the caller's list do not affect the background
        // probes.
        val immutableHosts = hosts.toList()

        scope.launch(Dispatchers.IO) {
            // At most 8 hosts are probed at the same time.
            val parallelism = Semaphore(permits = 8)
            // awaitAll keeps outcomes in input order, and duplicate entries are probed separately.
            val outcomes = immutableHosts
                .map { host ->
                    async {
                        parallelism.withPermit {
                            checkHost(host = host, config = config)
                        }
                    }
                }
                .awaitAll()

            // Sorted ascending by elapsed time, so responses of 120 ms and 45 ms come out as 45
            // then 120. Unreachable hosts keep input order.
            val reachable = outcomes
                .filterIsInstance<HostOutcome.Reachable>()
                .map { it.info }
                .sortedBy { it.responseTimeMs }
            val unreachable = outcomes
                .filterIsInstance<HostOutcome.Unreachable>()
                .map { it.info }

            withContext(callbackDispatcher) {
                try {
                    callback.accept(
                        games.my.mrgs.internal.hostchecker.HostCheckResult(reachable, unreachable)
                    )
                } catch (error: Exception) {
                    // A consumer exception is logged here instead of propagating into the scope.
                    Log.e(
                        "MRGSHostChecker",
                        "MRGSHostChecker#check consumer threw exception (ignore it): ",
                        error
                    )
                }
            }
        }
    }

    private suspend fun checkHost(host: String, config: HostCheckConfig): HostOutcome {
        val normalizedUrl = try {
            validateUrl(host)
        } catch (error: Exception) {
            // A validation failure gets code -1 and makes no network attempt.
            return unreachable(host, -1, error.message())
        }

        var lastError: Exception? = null
        // With retryCount 2 there are three attempts, and the delay comes only before the second
        // and third.
        val attempts = config.retryCount + 1
        // The return inside the loop exits on the first success, so later attempts are skipped.
        repeat(attempts) { attempt ->
            if (attempt > 0 && config.retryDelayMs > 0L) {
                delay(config.retryDelayMs)
            }

            var connection: HttpURLConnection? = null
            try {
                connection = normalizedUrl.openConnection() as HttpURLConnection
                connection.requestMethod = "HEAD"
                connection.connectTimeout = config.connectTimeoutMs.toInt()
                connection.readTimeout = config.readTimeoutMs.toInt()
                // A redirect counts as reachable and reports its own 3xx code.
                connection.instanceFollowRedirects = false
                connection.useCaches = false

                // Reading responseCode performs the connect and the request, so the measured time
                // includes name lookup, connection and any TLS handshake.
                val startedAt = System.nanoTime()
                val responseCode = connection.responseCode
                // HttpURLConnection reports -1 when the reply is not valid HTTP.
                if (responseCode < 0) {
                    throw IOException("Server returned no HTTP response")
                }
                val elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAt)
                return HostOutcome.Reachable(
                    games.my.mrgs.internal.hostchecker.HostInfo(
                        host,
                        elapsedMs,
                        responseCode
                    )
                )
            } catch (error: Exception) {
                // Only the most recent failure is kept for the final error.
                lastError = error
            } finally {
                // Runs after every attempt, whether it succeeded or failed.
                connection?.disconnect()
            }
        }

        return unreachable(host, lastError.errorCode(), lastError.message())
    }

    // Maps the first recognised exception in the cause chain to an error code.
    private fun Exception?.errorCode(): Int {
        // Walks the cause chain, so a wrapped SSLException still yields -5.
        var current: Throwable? = this
        while (current != null) {
            // The specific types are checked before IOException because they are subclasses of it,
            // so a SocketTimeoutException gives -3, not -6.
            when (current) {
                is UnknownHostException -> return -2
                is SocketTimeoutException -> return -3
                is ConnectException -> return -4
                is SSLException -> return -5
                is IOException -> return -6
            }
            current = current.cause
        }

        // Reached for null or when no IOException appears in the chain.
        return -7
    }

    /**
     * An empty or null message falls back to the class name, such as "ConnectException".
     */
    private fun Throwable?.message(): String =
        this?.message?.takeIf { it.isNotEmpty() }
            ?: this?.javaClass?.simpleName
            ?: "Unknown host check error"

    private fun unreachable(
        host: String,
        code: Int,
        message: String
    ): HostOutcome.Unreachable {
        return HostOutcome.Unreachable(
            games.my.mrgs.internal.hostchecker.UnreachableHostInfo(
                host,
                MRGSError(code, message)
            )
        )
    }

    /**
     * URI.create throws on malformed input, and checkHost catches that as code -1.
     */
    private fun validateUrl(value: String): URL {
        require(value.isNotBlank()) { "host must not be empty" }
        val uri = URI.create(value.trim())
        // A string without a scheme, such as "example.com", has a null scheme, fails both
        // comparisons and is rejected.
        require(
            uri.scheme.equals("http", ignoreCase = true) ||
                uri.scheme.equals("https", ignoreCase = true)
        ) { "Host URL must use HTTP or HTTPS: $value" }
        // Rejects URIs that have an accepted scheme but no parsable host.
        require(uri.host != null) { "Invalid host URL: $value" }
        return uri.toURL()
    }

    /**
     * Gives each probe exactly one of two kinds, which filterIsInstance splits into the two result
     * lists.
     */
    private sealed class HostOutcome {
        class Reachable(val info: MRGSHostChecker.HostInfo) : HostOutcome()
        class Unreachable(val info: MRGSHostChecker.UnreachableHostInfo) : HostOutcome()
    }
}
