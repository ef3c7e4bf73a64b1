/*
 * Holds the host, response time in milliseconds and HTTP status code of a host that answered,
 * exposed through MRGSHostChecker.HostInfo with a readable toString.
 */
package games.my.mrgs.internal.hostchecker

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSHostChecker

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HostInfo(override val host: String, override val responseTimeMs: Long, override val httpStatusCode: Int) : MRGSHostChecker.HostInfo {
    override fun toString(): String {
        return "MRGSHostChecker.HostInfo(host='$host', responseTimeMs=$responseTimeMs, httpStatusCode=$httpStatusCode)"
    }
}
