/*
 * Calls the CRM server over HTTP on the IO dispatcher. Each method builds an endpoint from the
 * project id and host, then sends the request. A non-successful response becomes an
 * MRGSHttpException. Otherwise the JSON "response" field is mapped into a SocialDeepLink or a list
 * of NetworkSubscription values. The deep-link call posts a JSON body with a retry block, while
 * the subscription call sends a GET with query parameters. Beyond the two constructor values, no
 * state is shared.
 */
package games.my.mrgs.authentication.crm.internal.api

import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.utils.errorMessage
import games.my.mrgs.internal.utils.makeHttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class CrmServerApiImpl(
    private val projectId: String,
    private val host: MRGSHost,
) : CrmServerApi {

    override suspend fun createSocialDeepLink(request: SocialDeepLinkRequest): SocialDeepLink =
        withContext(Dispatchers.IO) {
            val endpoint = host.makeEndpoint(projectId, "/subscriptions/social/deepLink/")
            val payload = JSONObject()
            // Required fields use put; optional ones use putOpt, which omits the key when the
            // value is null.
            with(payload) {
                put("type", request.network.type)
                put("userId", request.userId)
                put("lang", request.lang)
                putOpt("email", request.email)
                putOpt("accessToken", request.accessToken)
                putOpt("country", request.country)
                putOpt("language", request.language)
                putOpt("platform", request.platform)
                // Wire keys differ from property names here: sessionToken goes as session_token,
                // host as customHost, authUserId as sezamUserId.
                putOpt("session_token", request.sessionToken)
                putOpt("customHost", request.host)
                putOpt("sezamUserId", request.authUserId)
            }
            val httpRequest = HttpRequest.Builder()
                .url(endpoint)
                .post(
                    HttpRequest.Body.create(
                        MediaType.APPLICATION_JSON,
                        payload.toString(),
                    ),
                )
                .retry {
                    // Only this request is built with a retry block; the subscriptions GET below
                    // has none.
                    retryOnServerErrors()
                }
                .build()
            with(httpRequest.makeHttpRequest()) {
                if (!isSuccessful()) {
                    // The exception carries the status code and the response's error message, so
                    // callers never get a partial result.
                    throw MRGSHttpException(code(), errorMessage)
                }
                // A null body throws NullPointerException and a missing "response" object throws
                // JSONException. Only url is required; expiresAt defaults to 0 and subscribed to
                // false.
                val jsonResponse = JSONObject(body()!!).getJSONObject("response")
                return@withContext SocialDeepLink(
                    url = jsonResponse.getString("url"),
                    expiresAt = jsonResponse.optLong("expiresAt", 0L),
                    subscribed = jsonResponse.optBoolean("subscribed", false),
                )
            }
        }

    override suspend fun getSubscriptions(
        userId: String,
        lang: String,
        sezamUserId: String?,
    ): List<NetworkSubscription> = withContext(Dispatchers.IO) {
        val endpoint = host.makeEndpoint(projectId, "/v2/subscriptions/get/")
        val urlBuilder = Uri.parse(endpoint)
            .buildUpon()
            .appendQueryParameter("userId", userId)
            .appendQueryParameter("lang", lang)
            .apply {
                // A null or empty id leaves the parameter out, giving just userId and lang.
                if (!sezamUserId.isNullOrEmpty()) {
                    appendQueryParameter("sezamUserId", sezamUserId)
                }
            }
        val httpRequest = HttpRequest.Builder()
            .url(urlBuilder.build().toString())
            .get()
            .build()
        with(httpRequest.makeHttpRequest()) {
            if (!isSuccessful()) {
                throw MRGSHttpException(code(), errorMessage)
            }
            val jsonResponse = JSONObject(body()!!)
            // Here "response" must be an array, unlike the object read by the deep-link call.
            val subscriptionsArray = jsonResponse.getJSONArray("response")

            buildList {
                for (i in 0 until subscriptionsArray.length()) {
                    // Non-object elements and types matching no MRGSCRMNetwork are skipped, so the
                    // list can be shorter than the array.
                    val subscriptionJson = subscriptionsArray.optJSONObject(i) ?: continue
                    val network = MRGSCRMNetwork.entries
                        .firstOrNull { it.type == subscriptionJson.optString("type") }
                        ?: continue
                    add(
                        NetworkSubscription(
                            network = network,
                            subscribedAt = subscriptionJson.optLong("subscribedAt", 0L),
                        ),
                    )
                }
            }
        }
    }
}
