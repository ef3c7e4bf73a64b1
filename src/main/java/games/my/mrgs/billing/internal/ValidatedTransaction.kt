/*
 * Stores the outcome of a server validation for one transaction and user, with a Unix timestamp.
 * It round-trips through JSON with the four keys used in the secondary constructor and toJson. Two
 * instances count as the same record when their transaction id and user id match.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGS

import org.json.JSONObject

/**
 * JvmOverloads also creates a three-argument constructor for Java callers, which stamps the
 * current time.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ValidatedTransaction @JvmOverloads constructor(
    private val transactionId: String,
    private val userId: String,
    private val validationResult: JSONObject,
    private val timestamp: Long = MRGS.timeUnix().toLong()
) {
    /**
     * Every key is read with a get call, so a missing or mistyped field throws JSONException
     * instead of falling back to a default.
     */
    constructor(jsonObject: JSONObject): this(
        transactionId = jsonObject.getString("transactionId"),
        userId = jsonObject.getString("userId"),
        timestamp = jsonObject.getLong("timestamp"),
        validationResult = jsonObject.getJSONObject("validationResult")
    )

    fun getTransactionId(): String = transactionId
    fun getUserId(): String = userId
    fun getTimestamp(): Long = timestamp
    fun getValidationResult(): JSONObject = validationResult

    @Throws(org.json.JSONException::class)
    fun toJson(): JSONObject {
        // Writes the same keys the JSON constructor reads, so toJson output can rebuild an equal
        // instance.
        return JSONObject().also {
            it.put("transactionId", transactionId)
            it.put("userId", userId)
            it.put("timestamp", timestamp)
            it.put("validationResult", validationResult)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || ValidatedTransaction::class.java != other.javaClass) {
            return false
        }
        val that: ValidatedTransaction = other as ValidatedTransaction
        // Timestamp and validation result are ignored, so a record validated twice at different
        // times is equal to the earlier one.
        return if (transactionId != that.transactionId) {
            false
        } else userId == that.userId
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares, so equal records always have the same
        // hash.
        return transactionId.hashCode() * 31 + userId.hashCode()
    }
}
