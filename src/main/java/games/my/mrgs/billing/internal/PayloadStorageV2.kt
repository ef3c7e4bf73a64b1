/*
 * Stores one record per product ID: a user ID, a developer payload and a promo code. Records are
 * kept in a map that is filled lazily from an encrypted file on first access. After every change,
 * the whole map is re-encoded and rewritten to that file. The public methods are synchronized on
 * the instance. Readers get null, or the caller's default, when a record or field is absent.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.MRGSDefine
import games.my.mrgs.utils.MRGSFileManager
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class PayloadStorageV2 {

    // Loaded from the encrypted storage file on first access.
    private val records: ConcurrentHashMap<String, PayloadRecord> by lazy {
        // The lazy delegate runs readRecords once. Any read or decode failure leaves an empty map,
        // so the next save rewrites the file with only the records held in memory.
        ConcurrentHashMap(readRecords())
    }

    private val storagePath: String
        get() {
            return MRGSFileManager.getPastboardPath() + "developerPayload.dat"
        }

    @VisibleForTesting
    internal fun readRecords(): Map<String, PayloadRecord> {
        val data = MRGSFileManager.readFile(storagePath)
        // A missing or empty file is not an error. It just yields no records.
        if (data.isNullOrEmpty()) {
            return emptyMap()
        }
        // persistRecords builds the key in the same way. The two must match for a saved file to
        // decode on the next load.
        val key = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).toByteArray()
        val decodedData = MRGS.decode(data, key)
        if (decodedData.isNullOrEmpty()) {
            MRGSLog.error("MRGSBank couldn't decode payload")
            return emptyMap()
        }
        val decodedString = String(decodedData)

        // The return inside catch exits readRecords itself, so unparsable text gives an empty map.
        val payload = try {
            JSONObject(decodedString)
        } catch (e: Exception) {
            MRGSLog.error("MRGSBank couldn't create a json object", e)
            return emptyMap()
        }
        // Each value is a JSON string describing one record; broken records are skipped.
        val records = mutableMapOf<String, PayloadRecord>()
        payload.keys().forEach { productId ->
            val record = try {
                // Each value is itself a JSON string, matching the toString() applied per record
                // in persistRecords.
                payload.getString(productId)
                    .let { PayloadRecord(JSONObject(it)) }
            } catch (e: Exception) {
                MRGSLog.error("MRGSBank couldn't read a record", e)
                null
            }
            if (record != null) {
                records[productId] = record
            }
        }
        return records
    }

    @VisibleForTesting
    internal fun persistRecords() {
        val payload = JSONObject()
        // Each record is written as a string value, so the outer object maps product ID to
        // serialized record.
        records.forEach { (productId, record) ->
            payload.putOpt(productId, record.toJson().toString())
        }
        val key = MRGSDefine
            .show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS)
            .toByteArray()
        val data = MRGS.encode(payload.toString().toByteArray(), key)
        MRGSFileManager.writeFile(data, storagePath)
    }

    @Synchronized
    fun getPromoCode(productId: String): String? {
        return records[productId]?.promoCode
    }

    @Synchronized
    fun getDeveloperPayload(productId: String, defaultValue: String? = null): String? {
        // The default also applies when the record exists but its developerPayload is null.
        return records[productId]?.developerPayload ?: defaultValue
    }

    @Synchronized
    fun getUserId(productId: String, defaultValue: String? = null): String? {
        return records[productId]?.userId ?: defaultValue
    }

    @Synchronized
    fun removePayload(productId: String) {
        // The file is rewritten only when a record was actually removed.
        val record = records.remove(productId)
        if (record != null) {
            persistRecords()
        }
    }

    @Synchronized
    fun savePayload(productId: String, userId: String, developerPayload: String? = null,
                    promoCode: String? = null) {
        // An existing record is updated in place, and all three fields are overwritten. Calling
        // savePayload("p1", "u1") on a record holding promoCode "X" sets promoCode to null.
        records.getOrPut(productId) { PayloadRecord() }.apply {
            this.userId = userId
            this.developerPayload = developerPayload
            this.promoCode = promoCode
        }
        persistRecords()
    }

    internal class PayloadRecord {
        var developerPayload: String? = null
        var promoCode: String? = null
        var userId: String? = null

        constructor()
        constructor(json: JSONObject) {
            // The has() checks leave fields null when a key is absent. toJson omits null fields,
            // so a null value round-trips as null.
            if (json.has("developerPayload"))
                developerPayload = json.optString("developerPayload")
            if (json.has("promo_code"))
                promoCode = json.optString("promo_code")
            if (json.has("userId"))
                userId = json.optString("userId")
        }

        fun toJson(): JSONObject {
            // putOpt skips null values, so only the fields that are set appear in the output.
            return JSONObject()
                .putOpt("developerPayload", developerPayload)
                .putOpt("promo_code", promoCode)
                .putOpt("userId", userId)
        }
    }
}
