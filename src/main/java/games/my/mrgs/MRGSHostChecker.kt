/*
 * Declares the host-probing contract. check takes host strings and delivers one HostCheckResult to
 * the callback, either with a HostCheckConfig for retries and timeouts or, in the shorter
 * overload, without one. Configs come from newBuilder. A result splits hosts into answering
 * HostInfo entries and UnreachableHostInfo entries that each carry an MRGSError.
 */
package games.my.mrgs

import games.my.mrgs.utils.optional.Consumer

/**
 * Probes hosts over HTTP and reports which answer, fastest first, and which don't.
 * internal.hostchecker.HostChecker does the work.
 */
abstract class MRGSHostChecker {

    abstract fun check(hosts: List<String>, callback: Consumer<HostCheckResult>)

    abstract fun check(hosts: List<String>, config: HostCheckConfig, callback: Consumer<HostCheckResult>)

    abstract class HostCheckConfig {
        abstract val retryCount: Int
        abstract val retryDelayMs: Long
        abstract val connectTimeoutMs: Long
        abstract val readTimeoutMs: Long

        abstract class Builder {
            abstract fun build(): HostCheckConfig
            abstract fun setConnectTimeoutMs(connectTimeoutMs: Long): Builder
            abstract fun setReadTimeoutMs(readTimeoutMs: Long): Builder
            abstract fun setRetryCount(retryCount: Int): Builder
            abstract fun setRetryDelayMs(retryDelayMs: Long): Builder
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = games.my.mrgs.internal.hostchecker.HostCheckConfig.Builder()
        }
    }

    interface HostCheckResult {
        val hosts: List<HostInfo>
        val unreachableHosts: List<UnreachableHostInfo>
        /**
         * Nullable, so callers must handle a result that has no best host.
         */
        val bestHost: HostInfo?
    }

    interface HostInfo {
        val host: String
        val responseTimeMs: Long
        val httpStatusCode: Int
    }

    interface UnreachableHostInfo {
        val host: String
        val error: MRGSError
    }
}
