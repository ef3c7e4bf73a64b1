/*
 * Holds a push provider name and token and converts the pair to and from a JSONObject, using the
 * same two keys in both directions.
 */
package games.my.mrgs.notifications.internal

import androidx.annotation.RestrictTo
import org.json.JSONObject

private const val KEY_PROVIDER = "provider"

private const val KEY_TOKEN = "token"

@RestrictTo(RestrictTo.Scope.LIBRARY)
class PushTokenInfo(
    val provider: String,
    val token: String
) {

    /**
     * getString throws JSONException when either key is missing.
     */
    constructor(jsonObject: JSONObject): this(
        provider = jsonObject.getString(KEY_PROVIDER),
        token = jsonObject.getString(KEY_TOKEN)
    )

    fun toJson(): JSONObject {
        return JSONObject().apply {
            put(KEY_PROVIDER, provider)
            put(KEY_TOKEN, token)
        }
    }

    override fun toString(): String {
        return "PushTokenInfo(provider='$provider', token=$token)"
    }
}
