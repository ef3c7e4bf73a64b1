/*
 * Fetches compliance info for one project over HTTP and parses the JSON reply into a
 * ComplianceInfo. The work runs on the IO dispatcher, and the caller suspends until the single
 * attempt ends. A failure reaches the caller as an exception, never as a null result.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.api.request
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.api.timeout
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Api(
    private val host: MRGSHost,
    private val httpClient: RestClient
) {
    suspend fun complianceInfo(
        projectId: String,
        gdprHash: String? = null,
        longRequest: Boolean = false
    ): ComplianceInfo = withContext(Dispatchers.IO) {
        var url = host.complianceInfo(projectId)
        // The hash is appended with '&', which assumes the URL from host already has a query part.
        // A null or empty hash adds nothing.
        if (!gdprHash.isNullOrEmpty()) {
            url += "&gdprHash=$gdprHash"
        }

        val response = httpClient.request {
            url(url)
            get()
            timeout {
                // A long request sets all three timeouts to 30000. Otherwise the request timeout
                // is 8000 and the connect and read timeouts are 5000.
                requestTimeout = if (longRequest) 30000L else 8000L
                connectTimeout = if (longRequest) 30000L else 5000L
                readTimeout = if (longRequest) 30000L else 5000L
            }
            retry {
                // Only one attempt is made, so a network error goes straight to the caller.
                noRetry()
            }
        }
        if (response.isSuccessful) {
            val rootJson = JSONObject(response.body())
            val complianceJson = rootJson.getJSONObject("response")
            // serverTimeUnix sits at the root, beside "response", so it is copied into the inner
            // object before parsing. optLong puts 0 if it is missing.
            complianceJson.put("serverTimeUnix", rootJson.optLong("serverTimeUnix"))
            ComplianceInfo(complianceJson)
        } else {
            // A non-success status becomes an IOException carrying the code, message and body. A
            // malformed body instead makes the JSONObject calls above throw JSONException.
            throw IOException("Couldn't get success response: ${response.code()} ${response.message()} ${response.body()}")
        }
    }
}
