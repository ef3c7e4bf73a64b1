/*
 * Watches HTTP outcomes for requests to the current host named by hostsConfig and reacts to signs
 * of trouble. Failures that are not excluded, and responses with no x3m-hosts header, start a
 * ping-driven host switch on a background coroutine. Responses that carry the header pass its
 * value to updateHosts. A check-main strategy header makes at most one attempt per instance to
 * ping the host from hostsConfig.getVersion() and calls hostsConfig.fetch() when it answers.
 * Requests to any other host are only logged, and checkInProgress makes launches skip while a
 * main-host ping runs.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.CaldeDexToggles
import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.io.IOException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Response

internal class NetworkHostStatusService(
    private val hostsConfig: DataStore2,
    private val pingApi: PingVerifierDefault,
    dispatchers: CoroutineDispatchers,
) : HttpEventHandler {
    /**
     * With SupervisorJob, one failed launch does not cancel the scope, so later checks can still
     * start.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.get())
    override val name: String
        get() = hostsConfig.getName()

    /**
     * Starts true so that the first check-main header is acted on; it is read and cleared under
     * the lock in checkMainIfRequired.
     */
    private var mainHostChecked = true
    /**
     * Stays true while a main-host ping runs; both ping launch sites read it and skip starting a
     * switch.
     */
    private val checkInProgress: AtomicBoolean = AtomicBoolean(false)

    override fun onFailure(
        exception: IOException,
        requestHttpUrl: HttpUrl,
    ) {
        val requestHost = requestHttpUrl.host

        // Only hosts are compared, not scheme or path, so a late failure from a host used before a
        // switch is just logged.
        if (requestHttpUrl.host == hostsConfig.getName().toHttpUrl().host) {
            // With the toggle on, a DNS failure is not taken as a sign of a host problem.
            if (CaldeDexToggles.excludeUnknownHostExceptionEnabled && exception is UnknownHostException) {
                CaldeDexLogger.debug(Category.hostSwitch) { "Error ${exception.javaClass} is Excluded, so ignoring." }
            } else {
                val exceptionClass = exception.javaClass
                CaldeDexLogger.warning(Category.hostSwitch) {
                    "Potential host problem, error $exceptionClass for $requestHttpUrl. Will ping."
                }
                val mainUrl = requestHost.withHttps()
                if (!checkInProgress.get()) {
                    scope.launch {
                        switchHostIfRequired(ping = { oldHost -> pingService(oldHost) }, mainUrl)
                    }
                }
            }
        } else {
            CaldeDexLogger.debug(Category.hostSwitch) { "Potential problem, but of a previous host, so ignoring." }
        }
    }

    override fun onResponse(
        response: Response,
        requestHttpUrl: HttpUrl,
    ) {
        val urlName = hostsConfig.getName().toHttpUrl().host
        if (requestHttpUrl.host == urlName) {
            val requestHost = requestHttpUrl.host
            val responseHostsHeader = response.header("x3m-hosts")
            // On the current host, a missing or empty x3m-hosts header is treated like a failed
            // request.
            if (responseHostsHeader.isNullOrEmpty()) {
                CaldeDexLogger.warning(Category.hostSwitch) {
                    "Potential host problem, no x3m-hosts header found for $requestHttpUrl - code: ${response.code}. Will ping."
                }
                val mainUrl = requestHost.withHttps()
                if (!checkInProgress.get()) {
                    scope.launch {
                        switchHostIfRequired(ping = { oldHost -> pingService(oldHost) }, mainUrl)
                    }
                }
            } else {
                // The else branch already ensures the header is non-empty, so updateHosts always
                // launches here.
                response.header("x3m-hosts")?.takeIf { hosts -> hosts.isNotEmpty() }?.let { hosts ->
                    scope.launch {
                        updateHosts(
                            urlHosts = hosts,
                            model = this@NetworkHostStatusService,
                        )
                    }
                }
                // This runs right after updateHosts is launched, without waiting for it to finish.
                checkMainIfRequired(response)
            }
        }
    }

    private fun checkMainIfRequired(response: Response) {
        // A missing header compares false. The && short-circuits, so mainHostChecked is used only
        // for check-main, and reading and clearing it under the lock lets one caller through even
        // when responses arrive concurrently.
        if (response.header("x3m-host-strategy").equals("check-main") &&
            synchronized(this) { mainHostChecked.also { mainHostChecked = false } }
        ) {
            mainHostChecked = false
            // The main host comes from getVersion(), not getName(); toHttpUrl throws
            // IllegalArgumentException on a string that is not an http or https URL.
            val mainUrl = hostsConfig.getVersion().toHttpUrl()
            val mainUrlHost = mainUrl.host.withHttps()

            CaldeDexLogger.warning(Category.hostSwitch) { "Trying to switch to main host $mainUrlHost." }

            // compareAndSet claims the flag atomically, so a second attempt made while a ping runs
            // is dropped, and mainHostChecked is not reset.
            if (checkInProgress.compareAndSet(false, true)) {
                scope.launch {
                    try {
                        checkInProgress.set(true)
                        val newPinged = pingApi.ping(mainUrlHost)
                        checkInProgress.set(false)
                        if (!newPinged) {
                            CaldeDexLogger.warning(Category.hostSwitch) {
                                "Bad ping, couldn't switch to main host $mainUrl."
                            }
                        } else {
                            CaldeDexLogger.debug(Category.hostSwitch) {
                                "Successful ping, switching to main host $mainUrl."
                            }
                            // Only a successful ping calls fetch(); the flag was cleared before
                            // this.
                            hostsConfig.fetch()
                        }
                    } catch (exceptionFromPing: IOException) {
                        // An IOException clears the flag, as the normal path does, so later checks
                        // are not blocked.
                        checkInProgress.set(false)
                        CaldeDexLogger.warning(Category.hostSwitch) {
                            "Bad ping, error ${exceptionFromPing.javaClass}. Couldn't switch to main host $mainUrl."
                        }
                    }
                }
            }
        }
    }

    // Prefixes the host with the https scheme unless it already has it
    private fun String.withHttps(): String =
        if (!startsWith("https://")) "https://$this" else this
}
