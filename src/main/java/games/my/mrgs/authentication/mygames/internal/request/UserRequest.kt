/*
 * getUser sends a GET to /oauth2/user/ on host, with the app id and the URL-encoded access token
 * in the query, then parses the JSON body into a user through ParseUtils. Each call runs in a
 * fresh coroutine on the IO dispatcher.
 */
package games.my.mrgs.authentication.mygames.internal.request

import androidx.annotation.RestrictTo
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.mygames.internal.api.ParseUtils
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.utils.errorMessage
import games.my.mrgs.internal.utils.makeHttpRequest
import games.my.mrgs.utils.MRGSURLEncoder
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Asks the MY.GAMES OAuth server (host, as "account.my.games") for the user of an access token.
 * The callback answers on a background thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class UserRequest(
    private val appId: String,
    private val accessToken: String,
    private val host: String?,
    private val sandbox: Boolean,
) {
    fun getUser(callback: MRGSAuthentication.UserCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val request = HttpRequest.Builder()
                .url("https://$host/oauth2/user/?mrgs_id=$appId&access_token=${MRGSURLEncoder.encodeUTF8(accessToken)}")
                .get()
                .build()
            try {
                val response = request.makeHttpRequest()
                // onSuccess is reached only after parsing; a parse failure is caught below and
                // reported as an API error instead.
                if (response.isSuccessful) {
                    callback.onSuccess(ParseUtils.parseUser(JSONObject(response.body()!!)))
                } else {
                    callback.onError(AuthErrors.apiError(response.errorMessage))
                }
            } catch (e: IOException) {
                // IOException has to be caught before the general Exception, or network failures
                // would be reported as API errors.
                callback.onError(AuthErrors.noInternetConnection())
            } catch (e: Exception) {
                callback.onError(AuthErrors.apiError(e.message))
            }
        }
    }
}
