/*
 * Decides whether the Didomi SDK should be initialized, first from compliance JSON stored in
 * shared preferences and otherwise by asking the MRGS server. Api owns one RestClient with
 * 30-second timeouts and retry and logging interceptors. shouldInitializeDidomi runs its file and
 * network I/O on Dispatchers.IO and keeps a successful server answer in a field, so later calls on
 * the same instance can reuse it.
 */
package games.my.mrgs.didomi.internal.api

import android.content.Context
import android.util.Log

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSApplication
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.MRGSIDCache
import games.my.mrgs.internal.api.HttpLoggingInterceptor
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.internal.api.RetryRequestInterceptorV2
import games.my.mrgs.internal.api.postJsonObject
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.api.timeout

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class Api(val hosts: MRGSHost) {
    private val httpClient: RestClient
    /**
     * Stays null until a server check succeeds and then holds that answer. Network failures are
     * not stored, so the next call with unreadable local data asks the server again.
     */
    private var shouldInitializeDidomi: Boolean? = null

    init {
        httpClient = RestClient.Builder().connectTimeout(30000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).addInterceptor(RetryRequestInterceptorV2()).addInterceptor(HttpLoggingInterceptor()).build()
    }

    /**
     * Parses local compliance data to check whether 3rd party sdk initialization is needed for requested GDPR options:
     * On error it will connect to server and fetch actual compliance data regard application's [didomiKey].
     * On network request failure, it will fallback to [true] value.
     */
    suspend fun shouldInitializeDidomi(context: Context, didomiKey: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Check local compliance data
                val jsonData = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE).getString("latest_compliance", null)!!
                val response = JSONObject(jsonData)
                // Only a value of exactly 1 means initialize; 0 or any other number gives false.
                response.getInt("showDidomi") == 1
            } catch (e: Exception) {
                Log.d("MRGSDidomi", "Couldn't read compliance info, cause: " + e.message)

                // Cached response
                if (shouldInitializeDidomi != null) {
                    return@withContext shouldInitializeDidomi!!
                }

                // Check server
                var url = hosts.mrgsHost + "pub/checkDidomi.php"
                // The GDPR hash is appended as a query parameter only when it is present;
                // otherwise the bare endpoint URL is used.
                val gdprHash = MRGSIDCache.getGDPRHash().takeIf { it.isPresent }
                if (gdprHash != null) {
                    url += "?gdprHash=${gdprHash.get()}"
                }

                val application = MRGSApplication.getInstance()
                val request = HttpRequest {
                    this.url(url)
                    postJsonObject(MediaType.APPLICATION_JSON) {
                        put("didomiAppKey", didomiKey)
                        put("appVersion", application.getApplicationVersion())
                        put("appBuild", application.getApplicationBuild())
                        put("libVersion", "6.38.4:11443")
                    }
                    // Per-request timeouts are shorter than the client's 30-second defaults, and
                    // retries are turned off for this call, so one failed attempt goes straight to
                    // the fallback below.
                    timeout {
                        connectTimeout = TimeUnit.SECONDS.toMillis(15)
                        readTimeout = TimeUnit.SECONDS.toMillis(15)
                        requestTimeout = TimeUnit.SECONDS.toMillis(20)
                    }
                    retry {
                        noRetry()
                    }
                }

                try {
                    // The flag is read from a nested object, for example
                    // {"response":{"showDidomi":1}} gives true. A null body, a non-JSON body or a
                    // missing key throws and yields true.
                    val body = httpClient.newCall(request).execute().body()!!
                    val result = JSONObject(body)
                    (result.getJSONObject("response").getInt("showDidomi") == 1).also {
                        shouldInitializeDidomi = it
                    }
                } catch (e: Exception) {
                    Log.d("MRGSDidomi", "Couldn't check didomi, cause: " + e.message)
                    true
                }
            }
        }
    }
}
