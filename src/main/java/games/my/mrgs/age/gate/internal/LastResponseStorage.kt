/*
 * Keeps the last age-range answer as JSON text under one key in a private SharedPreferences file,
 * so it survives restarts. write converts the answer through AgeRangeResponse.toJson. read
 * converts it back through fromJson and returns null when nothing is stored or when the text isn't
 * valid JSON. clear empties the file.
 */
package games.my.mrgs.age.gate.internal

import android.content.Context
import androidx.annotation.RestrictTo
import games.my.mrgs.age.gate.MRGSAgeRangeResponse
import org.json.JSONException
import org.json.JSONObject

/**
 * The last age range that a source answered, kept across runs.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class LastResponseStorage {
    private fun getPrefs(context: Context) = context.getSharedPreferences("mrgs.age.gate.last", Context.MODE_PRIVATE)

    fun read(context: Context): MRGSAgeRangeResponse? {
        val json = getPrefs(context).getString("response", null) ?: return null
        return try {
            AgeRangeResponse.fromJson(JSONObject(json))
        } catch (e: JSONException) {
            null
        }
    }

    @Throws(JSONException::class)
    fun write(context: Context, response: MRGSAgeRangeResponse) {
        // apply saves to disk in the background, but the in-memory preferences change at once, so
        // a read that follows already sees the new answer.
        getPrefs(context).edit().putString("response", AgeRangeResponse.toJson(response).toString()).apply()
    }

    fun clear(context: Context) {
        // Clears every entry in this preferences file, not just the response key.
        getPrefs(context).edit().clear().apply()
    }
}
