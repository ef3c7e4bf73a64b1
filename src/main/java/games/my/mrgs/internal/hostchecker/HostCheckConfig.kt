/*
 * Supplies the library's concrete host-check settings: the Builder checks each value as it is set,
 * and build copies the current values into a HostCheckConfig with read-only properties.
 */
package games.my.mrgs.internal.hostchecker

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSHostChecker

import java.util.concurrent.TimeUnit

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HostCheckConfig(
    override val retryCount: Int,
    override val retryDelayMs: Long,
    override val connectTimeoutMs: Long,
    override val readTimeoutMs: Long
) : MRGSHostChecker.HostCheckConfig() {
    class Builder : MRGSHostChecker.HostCheckConfig.Builder() {
        /**
         * Defaults when no setter is called: no retries, no delay between retries, and 10 000 ms
         * (10 seconds) for both the connect and read timeouts.
         */
        private var retryCount: Int = 0
        private var retryDelayMs: Long = 0
        private var connectTimeoutMs: Long = TimeUnit.SECONDS.toMillis(10)
        private var readTimeoutMs: Long = TimeUnit.SECONDS.toMillis(10)

        override fun build(): MRGSHostChecker.HostCheckConfig {
            return HostCheckConfig(
                retryCount,
                retryDelayMs,
                connectTimeoutMs,
                readTimeoutMs
            )
        }

        override fun setConnectTimeoutMs(connectTimeoutMs: Long): MRGSHostChecker.HostCheckConfig.Builder {
            // Accepts 1 through Int.MAX_VALUE ms; 0, a negative value or 3 000 000 000 makes
            // require throw IllegalArgumentException before the field changes.
            require(connectTimeoutMs in 1..Int.MAX_VALUE) { "connectTimeoutMs must be between 1 and ${Int.MAX_VALUE}" }
            this.connectTimeoutMs = connectTimeoutMs
            return this
        }

        override fun setReadTimeoutMs(readTimeoutMs: Long): MRGSHostChecker.HostCheckConfig.Builder {
            require(readTimeoutMs in 1..Int.MAX_VALUE) { "readTimeoutMs must be between 1 and ${Int.MAX_VALUE}" }
            this.readTimeoutMs = readTimeoutMs
            return this
        }

        override fun setRetryCount(retryCount: Int): MRGSHostChecker.HostCheckConfig.Builder {
            // Zero is accepted; a negative count throws IllegalArgumentException and leaves the
            // stored value unchanged.
            require(retryCount >= 0) { "retryCount must not be negative" }
            this.retryCount = retryCount
            return this
        }

        override fun setRetryDelayMs(retryDelayMs: Long): MRGSHostChecker.HostCheckConfig.Builder {
            // Follows the same non-negative rule as retryCount, so a delay of 0 ms is valid.
            require(retryDelayMs >= 0) { "retryDelayMs must not be negative" }
            this.retryDelayMs = retryDelayMs
            return this
        }
    }
}
