/*
 * Checks whether a host answers a ping. It builds the ping URL from the host, fetches it through
 * the API, and logs both the request and the response at debug level.
 */
package com.weldedor.android.caldedex.core.internal

import com.drabenex.caldedex.core.utils.logging.Category
import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger
import retrofit2.Response

internal class HostPinger(private val pingApi: AdApi) {

    suspend fun ping(host: String): Boolean {
        CaldeDexLogger.debug(Category.pingTag) { pingMessage(host) }
        // Trailing slashes are trimmed so both "host/" and "host" give "host/caldedex/ping"
        // without a double slash.
        val pingUrl = "${host.trimEnd('/')}/caldedex/ping"
        val caller: Response<PingResponse> = pingApi.fetch(pingUrl)
        CaldeDexLogger.debug(Category.pingTag) { pingResponseMessage(caller) }
        // Success needs the body's result to be exactly "pong"; a null body or any other result
        // gives false.
        return caller.body()?.result == "pong"
    }

    private fun pingMessage(host: String) = "Pinging  host ${host}"

    private fun pingResponseMessage(caller: Response<PingResponse>) = "Ping response was ${caller.body()?.result.toString()}"

}
