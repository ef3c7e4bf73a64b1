/*
 * Converts org.json values into plain Kotlin types and reads optional fields as nullable values.
 * toMap and toList call each other through unwrapJsonValue, so nested objects and arrays become
 * nested maps and lists at any depth, and JSONObject.NULL becomes a real null.
 */
package games.my.mrgs.internal.utils

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import org.json.JSONArray
import org.json.JSONObject

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun JSONObject.optStringOrNull(name: String): String? {
    return if (has(name)) optString(name) else null
}

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun JSONObject.optBooleanOrNull(name: String): Boolean? {
    // A value that is neither a Boolean nor the text true or false in any letter case gives null,
    // so "yes" or 1 both yield null.
    return if (has(name)) opt(name).toBoolean() else null
}

private fun Any?.toBoolean(): Boolean? = when {
    this is Boolean -> this
    this is String && "true".equals(this, true) -> true
    this is String && "false".equals(this, true) -> false
    else -> null
}

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun JSONArray.toList(): List<Any?> {
    val result = ArrayList<Any?>(length())
    for (index in 0 until length()) {
        result += opt(index).unwrapJsonValue()
    }
    return result
}

@Keep
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
fun JSONObject.toMap(): Map<String, Any?> {
    val result = HashMap<String, Any?>(length())
    for (key in keys()) {
        val value = opt(key).unwrapJsonValue()
        result[key] = value
    }

    return result
}

private fun Any?.unwrapJsonValue(): Any? = when {
    this == JSONObject.NULL -> null
    this is JSONObject -> toMap()
    this is JSONArray -> toList()
    else -> this
}
