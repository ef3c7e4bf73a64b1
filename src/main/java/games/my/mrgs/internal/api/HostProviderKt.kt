@file:JvmName("HostProviderKt")

package games.my.mrgs.internal.api

/**
 * How long should the response be cached, the data is counted from the very beginning.
 * Then - do a new request.
 */
private const val CACHE_EXPIRY = 60 * 60 * 1000

/**
 * How many times it is necessary to try to ping the main host.
 */
private const val HTTP_PING_RETRIES = 2

/**
 * Delay before the ping of the main host is repeated.
 */
private const val HTTP_PING_REPEAT_DELAY = 30L

/**
 * Connection timeout.
 */
private const val HTTP_CONNECTION_TIMEOUT = 15L
/**
 * Read timeout.
 */
private const val HTTP_READ_TIMEOUT = 15L
/**
 * Request timeout.
 */
private const val HTTP_REQUEST_TIMEOUT = 20L

/**
 * How much difference between main and backup hosts is allowed in range 0..*.
 * How much the request to the backup host is longer than request to the main host.
 * How much time I accept to wait for the response from the backup host.
 */
private const val MAIN_HOST_ALLOWED_TIME_DIFF_PERCENT = 1.3

/**
 * Maximum number of failed requests for the current host.
 */
private const val MAX_THRESHOLD_FAILED_REQUESTS = 10

/**
 * Key for the stored current host. CACHE_EXPIRY is 60 * 60 * 1000 = 3,600,000 ms, one hour.
 */
private const val KEY_CURRENT_HOST = "core.current_host"
/**
 * Key for the timestamp paired with KEY_CURRENT_HOST; both keys share the "core." prefix.
 */
private const val KEY_CURRENT_HOST_TIMESTAMP = "core.current_host_timestamp"
