/*
 * Turns the userData JSON from the MyGames auth reply into an MRGSUser. parseUser reads user_id
 * and the profile_fields object. It passes that object to private helpers that normalise the full
 * name, gender and birthday, then puts every value into an AuthUser builder under the "mygames"
 * provider.
 */
package games.my.mrgs.authentication.mygames.internal.api

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthUser
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal object ParseUtils {

    /**
     * Reformats the birthday from yyyy-MM-dd to dd.MM.yyyy, so 1990-05-17 becomes 17.05.1990. An
     * absent value or 0000-00-00 yields an empty string. Text that fails to parse is logged and
     * also yields an empty string.
     */
    private fun parseBirthday(json: JSONObject): String {
        val birth = json.optString(J_USER_BIRTHDAY)
        return if (birth.isNotEmpty() && birth != "0000-00-00") {
            try {
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .parse(birth)
                    ?.let { SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(it) } ?: ""
            } catch (e: Exception) {
                MRGSLog.error("ParseUtils#parseBirthday failed: $e")
                ""
            }
        } else {
            ""
        }
    }

    /**
     * The full name is set only when both the first and last names are non-empty, joined by one
     * space, so "Ann" with "Lee" gives "Ann Lee". If either is empty, the result is empty.
     */
    private fun parseFullName(json: JSONObject): String {
        val firstName = json.optString(J_USER_FIRST_NAME, "")
        if (firstName.isNotEmpty()) {
            val lastName = json.optString(J_USER_LAST_NAME, "")
            if (lastName.isNotEmpty()) return "$firstName $lastName"
        }
        return ""
    }

    /**
     * An absent key counts as "u" and gives "unknown". Any code other than "m" or "u" becomes
     * "female".
     */
    private fun parseGender(json: JSONObject): String {
        return when (json.optString(J_USER_GENDER, "u")) {
            "m" -> "male"
            "u" -> "unknown"
            else -> "female"
        }
    }

    fun parseUser(data: JSONObject): MRGSUser {
        val id = data.optString(J_USER_ID, "-1")
        // A missing user_id becomes "-1". A missing profile object is replaced by an empty one, so
        // every profile field falls back to empty text and the gender to "unknown".
        val profile = data.optJSONObject(J_USER_PROFILE_FIELDS) ?: JSONObject()

        return AuthUser.builder(id, "mygames")
            .withNickName(profile.optString(J_USER_NICKNAME, ""))
            .withFirstName(profile.optString(J_USER_FIRST_NAME, ""))
            .withLastName(profile.optString(J_USER_LAST_NAME, ""))
            .withFullName(parseFullName(profile))
            .withGender(parseGender(profile))
            .withBirthDate(parseBirthday(profile))
            .build()
    }
}

private const val J_USER_ID = "user_id"
private const val J_USER_PROFILE_FIELDS = "profile_fields"
private const val J_USER_NICKNAME = "nickname"
private const val J_USER_FIRST_NAME = "first_name"
private const val J_USER_LAST_NAME = "last_name"
private const val J_USER_GENDER = "gender"
private const val J_USER_BIRTHDAY = "birthday"
