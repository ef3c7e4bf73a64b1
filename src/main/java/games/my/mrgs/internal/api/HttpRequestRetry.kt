package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP
import games.my.mrgs.internal.utils.isTimeoutException
import java.util.concurrent.CancellationException
import kotlin.math.pow

@RestrictTo(LIBRARY_GROUP)
internal class HttpRequestRetry {

    /**
     * retryCount is the number of retries already made, so it is 0 on the first attempt.
     */
    internal class ShouldRetryContext(val retryCount: Int)
    internal class DelayContext(val request: HttpRequest,val response: HttpResponse?,val cause: Throwable?)

    internal class Configuration {

        /**
         * Maximum retry count per request.
         */
        var maxRetries = 3

        /**
         * Sets a delay before the next retry.
         *
         * Example: A delay of one second.
         * ```
         * delayMillis { 1000L }
         * ```
         * This delay is the same before every retry.
         *
         * Example: Adding a random delay of 0.5 - 1.5 seconds.
         * ```
         * delayMillis {  retry ->
         *     retry * 1000L + Random.nextLong(-500L..500L)
         * }
         * ```
         */
        fun delayMillis(block: (DelayContext.(Int) -> Long)) {
            delayMillis = block
        }

        internal lateinit var delayMillis: DelayContext.(Int) -> Long

        /**
         * Sets the delay using an exponential formula:
         * delay = base^(retryCount) * 1000 ms
         *
         * But not more than the specified maximum.
         *
         * For example, with a base of 2:
         * 1st retry → delay = 2¹ = 2 sec
         * 2nd retry → delay = 2² = 4 sec
         * 3rd retry → delay = 2³ = 8 sec
         *
         * We can set the maximum delay to 30 seconds:
         * exponentialDelay(base = 2.0, maxDelayMs = 30000)
         *
         */
        fun exponentialDelay(base: Double = 2.0, maxDelayMs: Long = 30000L) {
            // Throws IllegalStateException for a zero or negative base or maximum.
            check(base > 0)
            check(maxDelayMs > 0)

            delayMillis { retry ->
                val delay = (base.pow(retry) * 1000L).toLong()
                delay.coerceAtMost(maxDelayMs)
            }
        }

        /**
         * Disables the default retrying mechanism.
         */
        fun noRetry() {
            // A maxRetries of 0 already stops after the first attempt, and the predicates are
            // replaced too so they answer false as well.
            maxRetries = 0
            shouldRetry = { _, _ -> false }
            shouldRetryOnException = { _, _ -> false }
        }

        /**
         * Enables retrying if the [block] conditions are met.
         */
        fun retryIf(block: ShouldRetryContext.(HttpRequest, HttpResponse) -> Boolean) {
            this.shouldRetry = block
        }

        internal lateinit var shouldRetry: ShouldRetryContext.(HttpRequest, HttpResponse) -> Boolean

        /**
         * Enables retrying when an exception is thrown.
         *
         * Example: Enabling retrying on a "SocketTimeout".
         * ```
         * retryOnException(retryOnTimeout = true)
         * ```
         */
        fun retryOnException(retryOnTimeout: Boolean = false) {
            // Timeouts follow the flag; any other exception is retried unless it is a
            // CancellationException, so cancelled coroutines are not retried.
            retryOnExceptionIf { _, cause ->
                if (cause.isTimeoutException()) {
                    return@retryOnExceptionIf retryOnTimeout
                }

                cause !is CancellationException
            }
        }

        /**
         * Enables retrying if [block] conditions are met.
         */
        fun retryOnExceptionIf(block: ShouldRetryContext.(HttpRequest, Throwable) -> Boolean) {
            this.shouldRetryOnException = block
        }

        internal lateinit var shouldRetryOnException: ShouldRetryContext.(HttpRequest, Throwable) -> Boolean

        /**
         * Enables retrying in cases of server errors from 500 to 599.
         */
        fun retryOnServerErrors() = retryIf { _, response -> response.code() in 500..599 }

        /**
         * Fills all three lateinit members so a bare Configuration is usable; calls made in a
         * configuration block run after this and replace these defaults.
         */
        init {
            retryOnServerErrors()
            retryOnException(retryOnTimeout = false)
            exponentialDelay()
        }
    }
}
