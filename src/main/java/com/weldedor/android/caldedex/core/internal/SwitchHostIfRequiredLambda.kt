/*
 * Pings one host and moves the service's store to the next host when the ping fails. The shared
 * isChecking flag is raised while the ping runs. A false result or an IOException both lead to
 * switchToNextHost, while success only logs at debug level.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import java.io.IOException

internal class SwitchHostIfRequiredLambda(
    private val service: NetworkHostStatusService,
    private val hostName: String
) {
    suspend operator fun invoke() {
        try {
            service.isChecking.set(true)
            val result = service.pingVerifier.ping(hostName)
            // The flag is cleared before any switch, so switchToNextHost runs with isChecking
            // already false.
            service.isChecking.set(false)
            if (!result) {
                CaldeDexLogger.warning(HostsLogTags.category, this::badPingMessage)
                service.store.switchToNextHost(hostName)
            } else {
                CaldeDexLogger.debug(HostsLogTags.category) { successfulPingMessage(hostName) }
            }
        } catch (e: IOException) {
            CaldeDexLogger.warning(HostsLogTags.category) { exceptionPingMessage(e) }
            // The flag is cleared here as well, because an IOException thrown by ping skips the
            // reset after it.
            service.isChecking.set(false)
            service.store.switchToNextHost(hostName)
        }
    }

    private fun badPingMessage() = "Bad ping, switching to next current host"
    private fun exceptionPingMessage(e: IOException) =
        "Exception ${e.javaClass} when ping, switching to next current host"

    private fun successfulPingMessage(hostName: String) =
        "Successful ping, keeping current host $hostName."

}
