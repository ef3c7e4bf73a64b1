/*
 * Calls the MRGS server for the MyGames login flow on the IO dispatcher. checkAuthentication
 * trades a session token for credentials, and isSubscribed asks whether a profile exists. Each
 * call builds its endpoint from projectId through MRGSHost and sends the request with
 * makeHttpRequest. It turns non-success codes into MRGSHttpException and reads its result from the
 * "response" object of the reply JSON, where a missing required key raises JSONException.
 */
package games.my.mrgs.authentication.mygames.internal.api

import android.net.Uri
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.Credentials
import games.my.mrgs.internal.MRGSHost
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.api.exceptions.MRGSHttpException
import games.my.mrgs.internal.api.retry
import games.my.mrgs.internal.utils.errorMessage
import games.my.mrgs.internal.utils.makeHttpRequest
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ServerApiImp(
    private val projectId: String,
    private val host: MRGSHost
) : ServerApi {

    override suspend fun checkAuthentication(
        sessionToken: String,
        authHost: String,
        userId: String?
    ): MRGSCredentials = withContext(Dispatchers.IO) {
        val path = host.makeEndpoint(projectId, PATH_CHECK_CONFIRM)

        val body = JSONObject().apply {
            put(J_SESSION_TOKEN, sessionToken)
            put(J_HOST, authHost)
            // putOpt leaves userId out of the body when it is null.
            putOpt("userId", userId)
        }

        // The retry block limits retries to server errors.
        val request = HttpRequest.Builder()
            .url(path)
            .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, body.toString()))
            .retry { retryOnServerErrors() }
            .build()

        val response = request.makeHttpRequest()

        if (!response.isSuccessful) {
            val errorCode = response.code()
            val errorMessage = response.errorMessage

            // A 410 reply is raised as SessionTokenAlreadyUsedException. Because that is a subtype
            // of MRGSHttpException, handlers of the general type still catch it.
            if (errorCode == HttpURLConnection.HTTP_GONE) { // HTTP 410
                throw SessionTokenAlreadyUsedException(errorMessage)
            }

            throw MRGSHttpException(errorCode, errorMessage)
        }

        val json = JSONObject(response.body()!!)

        val responseData = json.getJSONObject("response")
        val userData = responseData.getJSONObject(J_USER_DATA)

        val user = ParseUtils.parseUser(userData)
        // The refresh token is stored as the token secret. The expiry is MRGS.timeUnix() plus
        // expires_in, so 1000 + 3600 gives 4600. When expires_in is absent, the expiry equals the
        // current value of MRGS.timeUnix().
        val accessToken = AuthToken.builder("mygames")
            .withAccessToken(responseData.getString(J_ACCESS_TOKEN))
            .withTokenSecret(responseData.getString(J_REFRESH_TOKEN))
            .withExpirationDate(MRGS.timeUnix() + responseData.optLong(J_EXPIRES_IN, 0))
            .build()

        val credentials = Credentials("mygames")
        credentials.user = user
        credentials.accessToken = accessToken

        credentials
    }

    override suspend fun isSubscribed(
        lang: String,
        sezamId: String?,
        inGameUserId: String?,
        authHost: String?
    ): Boolean = withContext(Dispatchers.IO) {
        val path = host.makeEndpoint(projectId, PATH_SUBSCRIPTIONS_GET)
        val uriBuilder = Uri.parse(path).buildUpon()
        // lang is always sent. host, userId and the in-game user id are appended only when
        // non-empty, so null and empty values are treated alike.
        uriBuilder.appendQueryParameter("lang", lang)

        if (!authHost.isNullOrEmpty()) uriBuilder.appendQueryParameter(J_HOST, authHost)
        if (!sezamId.isNullOrEmpty()) uriBuilder.appendQueryParameter("userId", sezamId)
        if (!inGameUserId.isNullOrEmpty()) {
            uriBuilder.appendQueryParameter(J_IN_GAME_USER_ID, inGameUserId)
        }

        val request = HttpRequest.Builder()
            .url(uriBuilder.build().toString())
            .get()
            .build()

        val response = request.makeHttpRequest()

        if (!response.isSuccessful) {
            throw MRGSHttpException(response.code(), response.errorMessage)
        }

        val body = JSONObject(response.body()!!)
        val responseJson = body.getJSONObject("response")

        // The result is the exist_profile flag of the response object, and getBoolean throws if
        // the flag is absent.
        responseJson.getBoolean(J_EXIST_PROFILE)
    }
}

private const val J_SESSION_TOKEN = "sessionToken"
private const val J_HOST = "host"

private const val J_USER_DATA = "userData"

private const val J_ACCESS_TOKEN = "accessToken"
private const val J_REFRESH_TOKEN = "refreshToken"
private const val J_EXPIRES_IN = "expires_in"

private const val J_IN_GAME_USER_ID = "ingameUserId"
private const val J_EXIST_PROFILE = "exist_profile"

/**
 * Each path is joined with projectId by MRGSHost.makeEndpoint.
 */
private const val PATH_CHECK_CONFIRM = "/myGamesAuth/checkConfirm/"
private const val PATH_SUBSCRIPTIONS_GET = "/subscriptions/get/"
