/*
 * Chooses between two fixed hosts by pinging both and saves the winner, with a timestamp, in user
 * defaults. runPingAsync checks an hour-old timestamp, the enabled flag and any active job, then
 * runPing pings the hosts in parallel and hands the pick to swapHost. onHandle counts failures
 * against the current host and, past ten, clears the timestamp and pings again. Volatile fields
 * let callers check state without locking, and synchronized(this) guards the check-then-launch
 * steps.
 */
package games.my.mrgs.internal.api

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.utils.DeviceUtils
import games.my.mrgs.internal.utils.tookTimeDirty
import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class HostProvider @VisibleForTesting constructor() {

    @VisibleForTesting
    class PingResult(val host: String, val tookTime: Float)

    companion object {
        private val DEFAULT_MAIN_HOST = "main-host.example/".replace("/", "")
        private val DEFAULT_HOSTS = listOf(DEFAULT_MAIN_HOST, "reserve-host.example")

        @JvmStatic
        val instance: HostProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HostProvider()
        }
    }

    /**
     * Each request is retried up to two times when it throws or returns code 0, which this class
     * treats as an unreachable server.
     */
    private val httpClient = RestClient.Builder()
        .readTimeout(15, TimeUnit.SECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)
        .requestTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(RetryRequestInterceptorV2 {
            maxRetries = 2
            retryIf { _, response -> response.code() == 0 }
            retryOnException(true)
        })
        .addInterceptor(HttpLoggingInterceptor())
        .build()

    /**
     * Read without locking for the fast-path checks, set only inside synchronized(this), and
     * cleared by disable.
     */
    @Volatile private var runningPingJob: Job? = null

    /**
     * The SupervisorJob keeps one failed ping job from cancelling the scope, so later runs can
     * still launch here.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineName("MRGService.HostProvider")
    )

    @VisibleForTesting
    @Volatile var caughtFailedRequests = 0
        private set

    @Volatile var isEnabled = true
        private set

    @Volatile var currentHost = DEFAULT_MAIN_HOST
        private set

    init {
        // Restore the stored host; fall back to the main host if it is missing or unknown
        currentHost = MRGS.getUserDefaults("core.current_host", "").orEmpty()
        if (currentHost.isEmpty() || !DEFAULT_HOSTS.contains(currentHost)) {
            currentHost = DEFAULT_MAIN_HOST
            // A zero timestamp makes the next runPingAsync pass the one-hour check, so a fallback
            // host gets re-evaluated.
            MRGS.setUserDefaults("core.current_host_timestamp", 0L)
        }
    }

    private suspend fun ping(host: String): PingResult? {
        return supervisorScope {
            try {
                val scheme = (MRGService.getInstance() as MRGServiceImpl).host.scheme
                val response = httpClient.request {
                    url("$scheme$host/country2")
                }

                // Code 0 is turned into an exception so that, like any other failure, it ends in
                // the catch and yields null.
                if (response.code() == 0) {
                    error("Couldn't reach server.")
                }

                PingResult(host, response.tookTimeDirty().toFloat())
            } catch (e: Exception) {
                MRGSLog.d("HostProvider ping failed, cause: ${e::class.qualifiedName} - ${e.message}")

                null
            }
        }
    }

    private fun runPing(): Job {
        MRGSLog.d("HostProvider run ping.")
        return scope.launch {
            // Both hosts are pinged at once on the IO dispatcher; hosts whose ping failed drop out
            // through mapNotNull.
            val results: List<PingResult> = DEFAULT_HOSTS.map { host ->
                    async(Dispatchers.IO) {
                        ping(host)
                    }
                }.mapNotNull { it.await() }

            val sortedHosts = results.sortedBy { it.tookTime }.takeIf {
                it.isNotEmpty()
            } ?: run {
                MRGSLog.d("HostProvider: there is no available hosts, try in 30 seconds.")
                delay(TimeUnit.SECONDS.toMillis(30))
                // The retry runs in a new coroutine of the scope, not a child of this job, so
                // cancelling and joining this job does not stop it; runPingAsync then finds no
                // active job.
                scope.launch {
                    runningPingJob?.cancelAndJoin()
                    runPingAsync()
                }

                return@launch
            }

            // Prefer the main host unless it is more than 1.3 times slower than the fastest one
            val winnerHost = sortedHosts.firstOrNull {
                it.host == DEFAULT_MAIN_HOST
            }?.takeIf {
                // Example: fastest 100 ms and main host 130 ms gives 1.3, so the main host wins;
                // at 140 ms the fastest wins. The identity check picks the main host when it is
                // already first, without dividing.
                it === sortedHosts.first() || it.tookTime / sortedHosts.first().tookTime <= 1.3
            } ?: sortedHosts.first()

            // A job cancelled by disable during the pings must not change the host.
            if (isActive) {
                swapHost(winnerHost)
            }
        }
    }

    fun disable() {
        if (isEnabled) {
            isEnabled = false
            runningPingJob?.cancel()
            runningPingJob = null
        }
    }

    fun enable() {
        if (!isEnabled) {
            isEnabled = true
            // This run can still be skipped by the one-hour check in runPingAsync.
            runPingAsync()
        }
    }

    fun getCurrentApiHost(): String {
        return ApiUtils.toApiHost(currentHost)
    }

    fun runPingAsync() {
        val time = System.currentTimeMillis()
        val expirationTime = MRGS.getUserDefaults("core.current_host_timestamp", 0L)
        // Skip while the last host swap is less than an hour old
        if ((expirationTime >= time || expirationTime + 3600000 <= time).not()) {
            MRGSLog.d("HostProvider: run ping was skipped, cause: unexpired cache.")
            return
        }

        if (isEnabled.not() || runningPingJob?.isActive == true) {
            return
        }

        synchronized(this) {
            // Checked again under the lock so two callers that both passed the first check cannot
            // launch two jobs.
            if (isEnabled.not() || runningPingJob?.isActive == true) {
                return
            }

            try {
                caughtFailedRequests = 0
                runningPingJob = runPing()
            } catch (t: Exception) {
                MRGSLog.error("HostProvider: couldn't run ping, cause: ${t.message}", t)
            }
        }
    }

    @VisibleForTesting
    internal fun swapHost(newHost: PingResult) {
        if (currentHost != newHost.host) {
            MRGSLog.d("HostProvider: swap host to ${newHost.host}")
        }
        currentHost = newHost.host
        MRGS.setUserDefaults("core.current_host", currentHost)
        // The timestamp is rewritten even when the host stays the same, which starts a new
        // one-hour window.
        MRGS.setUserDefaults("core.current_host_timestamp", System.currentTimeMillis())
    }

    fun onHandle(failedUrl: String, error: IOException) {
        if (isEnabled.not() || runningPingJob?.isActive == true) {
            return
        }

        // Failures while offline are not counted against the host.
        if (!DeviceUtils.isNetworkAvailable()) {
            return
        }

        MRGSLog.error("HostProvider: handle error: $error for url: $failedUrl")

        try {
            val uri = URI.create(failedUrl)
            // A host ending in "-api" has each "-api" removed so it can match DEFAULT_HOSTS. A URL
            // without a host throws here, and the catch below logs it.
            val host = uri.host!!.let {
                if (it.endsWith("-api")) {
                    uri.host!!.replace("-api", "")
                } else {
                    uri.host
                }
            }

            if (host.isNullOrEmpty()) {
                error("Couldn't read host: $failedUrl")
            }

            if (host !in DEFAULT_HOSTS) {
                error("Unknown host, this url should be here: $failedUrl")
            }

            if (host != currentHost) {
                MRGSLog.d("HostProvider: $host was changed to $currentHost already")
                return
            }

            // currentHost may have been swapped since the check above, so it is compared again
            // under the lock.
            synchronized(this) {
                when {
                    host != currentHost -> {
                        MRGSLog.d("HostProvider: $host was changed to $currentHost already")
                    }
                    // Failures one to ten are only counted; the eleventh one while the counter is
                    // at ten clears the timestamp and starts a ping.
                    caughtFailedRequests < 10 -> {
                        caughtFailedRequests += 1
                        MRGSLog.d("HostProvider: $host failed times: $caughtFailedRequests (Max: 10)")
                    }
                    else -> {
                        MRGS.setUserDefaults("core.current_host_timestamp", 0L)
                        // Re-entering synchronized(this) in runPingAsync is allowed because the
                        // lock is reentrant, and the zero timestamp passes its hour check.
                        runPingAsync()
                    }
                }
            }
        } catch (t: Exception) {
            MRGSLog.error("HostProvider: couldn't handle http error, cause: ${t.message}", t)
        }
    }
}
