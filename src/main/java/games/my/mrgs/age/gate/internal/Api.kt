/*
 * Sends stored age gate events to the MRGS host in one signed JSON POST. logEvents builds a body
 * of appId, gdprHash and one map per event. It signs that body with an MD5 of its form-encoded
 * text joined by & to the project secret and adds the result as hash. The callback then gets
 * whether the HTTP response was successful, and any exception is logged and reported as false.
 */
package games.my.mrgs.age.gate.internal

import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY
import androidx.annotation.WorkerThread
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSMap
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.api.HostSwapInterceptor
import games.my.mrgs.internal.api.HttpLoggingInterceptor
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.RestClient
import java.util.concurrent.TimeUnit
import org.json.JSONObject

@RestrictTo(LIBRARY)
internal class Api {

    /**
     * Created on the first send and reused after that, with 30-second connect and read timeouts.
     */
    private val httpClient: RestClient by lazy {
        RestClient.Builder()
            .connectTimeout(30000L, TimeUnit.MILLISECONDS)
            .readTimeout(30000L, TimeUnit.MILLISECONDS)
            .addInterceptor(HostSwapInterceptor())
            .addInterceptor(HttpLoggingInterceptor())
            .build()
    }

    @WorkerThread
    fun logEvents(
        projectId: String,
        projectSecret: String,
        gdprHash: String,
        events: List<Event>,
        callback: (Boolean) -> Unit,
    ) {
        try {
            val mrgService = MRGService.getInstance() as MRGServiceImpl
            val url = "${mrgService.host.getMRGSHost()}pub/gdprMetric.php"
            val body = MRGSMap()
            body["appId"] = projectId
            body["gdprHash"] = gdprHash
            val eventsList = events.map {
                val map: MRGSMap = MRGSMap()
                map["eventId"] = it.eventId
                map["eventNumber"] = it.eventNumber
                // Error code and text are added only when present, so an event without an error
                // carries just eventId and eventNumber.
                it.errorCode?.let { map["errorCode"] = it }
                it.errorText?.let { map["errorText"] = it }
                return@map map
            }
            body["events"] = eventsList
            val charset: String? = null
            val querySting: String = MRGS.formatForHTTP(body, charset)
            // The signature covers the body without the hash key, which is put into the JSON only
            // after signing.
            val hash = MRGS.md5(querySting + "&" + projectSecret)
            val jsonObject = JSONObject(body)
            jsonObject.put("hash", hash)

            val request = HttpRequest {
                url(url)
                post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, jsonObject.toString()))
            }
            callback(httpClient.newCall(request).execute().isSuccessful)
        } catch (ex: Exception) {
            Log.e("MRGSAgeGate", "Could not send event, cause: ", ex)
            callback(false)
        }
    }
}
