/*
 * Models an age-gate event as a random UUID id, an event id, an event number and optional error
 * fields. Each nested subclass fixes eventId at 21 and gives every outcome its own eventNumber.
 * Error also carries a domain, a code and a text. Equality and hashing compare every field,
 * including the id, so two separately created events of the same kind are not equal. toJson and
 * the JSONObject constructor carry id, eventId, eventNumber, errorCode and errorText in and out of
 * storage.
 */
package games.my.mrgs.age.gate.internal

import androidx.annotation.RestrictTo
import java.util.UUID
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal open class Event(
    val id: String = UUID.randomUUID().toString(),
    val eventId: Int,
    val eventNumber: Int,
    val errorCode: Int? = null,
    val errorText: String? = null,
    val errorDomain: String? = null,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes a Verified unequal to a plain Event, even when every
        // field matches.
        if (javaClass != other?.javaClass) return false

        other as Event

        if (eventId != other.eventId) return false
        if (eventNumber != other.eventNumber) return false
        if (errorCode != other.errorCode) return false
        if (id != other.id) return false
        if (errorDomain != other.errorDomain) return false
        if (errorText != other.errorText) return false

        return true
    }

    /**
     * Folds the fields that equals compares, using multiplier 31, with a null optional field
     * contributing 0, so equal events hash alike.
     */
    override fun hashCode(): Int {
        var result = eventId
        result = 31 * result + eventNumber
        result = 31 * result + (errorCode ?: 0)
        result = 31 * result + id.hashCode()
        result = 31 * result + (errorDomain?.hashCode() ?: 0)
        result = 31 * result + (errorText?.hashCode() ?: 0)
        return result
    }

    /**
     * getString and getInt throw JSONException when id, eventId or eventNumber is missing, while
     * absent error keys stay null. The result is always a plain Event, never one of the
     * subclasses.
     */
    constructor(json: JSONObject) : this(
        id = json.getString("id"),
        eventId = json.getInt("eventId"),
        eventNumber = json.getInt("eventNumber"),
        errorCode = if (json.has("errorCode")) json.optInt("errorCode") else null,
        errorText = if (json.has("errorText")) json.optString("errorText") else null
    )

    class Requested : Event(eventId = 21, eventNumber = 0)

    class Verified : Event(eventId = 21, eventNumber = 100)

    class Supervised : Event(eventId = 21, eventNumber = 101)

    class SupervisedApprovalPending : Event(eventId = 21, eventNumber = 102)

    class SupervisedApprovalDenied : Event(eventId = 21, eventNumber = 103)

    class Unknown : Event(eventId = 21, eventNumber = 104)

    class NotApplicable : Event(eventId = 21, eventNumber = 105)

    class Error(domain: String, code: Int, errorText: String) : Event(
        eventId = 21,
        eventNumber = 300,
        errorCode = code,
        errorText = errorText,
        errorDomain = domain
    )

    /**
     * putOpt skips null values, so the error keys appear only when they are set, which matches the
     * has checks in the JSON constructor.
     */
    fun toJson() = JSONObject().apply {
        put("id", id)
        put("eventId", eventId)
        put("eventNumber", eventNumber)
        putOpt("errorCode", errorCode)
        putOpt("errorText", errorText)
    }

}
