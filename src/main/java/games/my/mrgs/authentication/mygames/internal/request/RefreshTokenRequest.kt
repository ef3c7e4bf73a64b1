/*
 * getToken posts a form-encoded refresh_token grant to /oauth2/token/ on host and turns the JSON
 * answer into Credentials for the mygames network. Each call launches its own coroutine on the IO
 * dispatcher, so calls are not serialized. An IOException is reported as no connection. Any other
 * exception, such as a missing access_token, becomes an API error.
 */
package games.my.mrgs.authentication.mygames.internal.request

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.Credentials
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.MediaType
import games.my.mrgs.internal.utils.errorMessage
import games.my.mrgs.internal.utils.makeHttpRequest
import games.my.mrgs.utils.MRGSURLEncoder
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Trades a MY.GAMES refresh token for a new access token at the OAuth server (host, as
 * "account.my.games"). The callback answers on a background thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class RefreshTokenRequest(
    private val appId: String,
    private val refreshToken: String?,
    private val host: String?,
    private val sandbox: Boolean,
) {
    fun getToken(callback: MRGSLoginCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            // Only the refresh token is URL-encoded, and a null token is sent as an empty value.
            val form = "grant_type=refresh_token&refresh_token=${MRGSURLEncoder.encodeUTF8(refreshToken.orEmpty())}&mrgs_id=$appId"
            val request = HttpRequest.Builder()
                .url("https://$host/oauth2/token/")
                .post(HttpRequest.Body.create(MediaType.APPLICATION_FORM, form))
                .build()
            try {
                val response = request.makeHttpRequest()
                // A failed status is reported with the server's error message and stops the
                // coroutine before any parsing.
                if (!response.isSuccessful) {
                    callback.onError(AuthErrors.apiError(response.errorMessage))
                    return@launch
                }
                val json = JSONObject(response.body()!!)
                val credentials = Credentials("mygames")
                // Without a new refresh_token in the answer, the old one is kept as the token
                // secret. expires_in is added to the current unix time, so 3600 at timeUnix 1000
                // gives 4600. When expires_in is missing, optLong gives 0 and the expiry is the
                // current time.
                credentials.accessToken = AuthToken.builder("mygames")
                    .withAccessToken(json.getString("access_token"))
                    .withTokenSecret(json.optString("refresh_token", refreshToken.orEmpty()))
                    .withExpirationDate(MRGS.timeUnix() + json.optLong("expires_in"))
                    .build()
                callback.onSuccess(credentials)
            } catch (e: IOException) {
                callback.onError(AuthErrors.noInternetConnection())
            } catch (e: Exception) {
                callback.onError(AuthErrors.apiError(e.message))
            }
        }
    }
}
