/*
 * Holds request, connect and read timeouts in milliseconds as a read-only value built from a
 * mutable Configuration. Callers set the Configuration properties, then call build to copy their
 * current values; the private constructor makes build the only way to create one.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class HttpTimeout private constructor(
    requestTimeoutMillis: Long,
    connectTimeoutMillis: Long,
    readTimeoutMillis: Long,
) {
    /**
     * Each timeout starts at 0 unless given to the constructor, and build passes it on unchanged.
     */
    class Configuration(
        private var _requestTimeoutMillis: Long = 0,
        private var _connectTimeoutMillis: Long = 0,
        private var _readTimeoutMillis: Long = 0,
    ) {
        fun build(): HttpTimeout {
            return HttpTimeout(_requestTimeoutMillis, _connectTimeoutMillis, _readTimeoutMillis)
        }
        var requestTimeout: Long
            get() = _requestTimeoutMillis
            set(value) {
                // A value of 0 or less throws IllegalArgumentException and keeps the stored
                // timeout; connect and read use the same check.
                require(value > 0) { "Only positive timeout value is allowed" }
                _requestTimeoutMillis = value
            }

        var connectTimeout: Long
            get() = _connectTimeoutMillis
            set(value) {
                require(value > 0) { "Only positive timeout value is allowed" }
                _connectTimeoutMillis = value
            }

        var readTimeout: Long
            get() = _readTimeoutMillis
            set(value) {
                require(value > 0) { "Only positive timeout value is allowed" }
                _readTimeoutMillis = value
            }

    }

    val requestTimeoutMillis: Long = requestTimeoutMillis
    val connectTimeoutMillis: Long = connectTimeoutMillis
    val readTimeoutMillis: Long = readTimeoutMillis
}
