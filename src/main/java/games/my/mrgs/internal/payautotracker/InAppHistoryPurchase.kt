/*
 * Wraps a Play Billing purchase history record together with its product type, giving it value
 * equality and a JSON form so that sets of records can be deduplicated and saved. toJson writes
 * the record's original JSON, signature and type, and the string constructor reads the same three
 * keys back to rebuild the record.
 */
package games.my.mrgs.internal.payautotracker

import com.android.billingclient.api.PurchaseHistoryRecord
import org.json.JSONException
import org.json.JSONObject

internal class InAppHistoryPurchase(
    private val record: PurchaseHistoryRecord,
    private val type: String
) {

    companion object {
        private const val PURCHASE_RECORD_ORIGINAL = "jsonOriginalPurchaseInfo"
        private const val PURCHASE_SIGNATURE = "purchaseSignature"
        private const val PURCHASE_TYPE = "type"
    }

    /**
     * Throws JSONException when the text isn't a JSON object or any of the three keys is missing.
     */
    @Throws(JSONException::class)
    constructor(historyPurchaseString: String) : this(
        PurchaseHistoryRecord(
            JSONObject(historyPurchaseString).getString(
                PURCHASE_RECORD_ORIGINAL
            ), JSONObject(historyPurchaseString).getString(
                PURCHASE_SIGNATURE
            )
        ), JSONObject(historyPurchaseString).getString(
            PURCHASE_TYPE
        )
    )

    val developerPayload: String
        get() = record.developerPayload

    val originalJson: String
        get() = record.originalJson

    val productIds: List<String>
        get() = record.products

    val purchaseTime: Long
        get() = record.purchaseTime

    val purchaseToken: String
        get() = record.purchaseToken

    val purchaseType: String
        get() = type

    val signature: String
        get() = record.signature

    /**
     * Equal when this record's products include all of the other's and the token, purchase time
     * and signature match; type and payload are not compared. hashCode below mixes those four
     * fields with the factor 31.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as InAppHistoryPurchase
        if (productIds.containsAll(other.productIds) && purchaseToken == other.purchaseToken && purchaseTime == other.purchaseTime && signature == other.signature) return true
        return false
    }

    override fun hashCode(): Int {
        var result = productIds.hashCode()
        result = 31 * result + purchaseToken.hashCode()
        result = 31 * result + purchaseTime.hashCode()
        result = 31 * result + signature.hashCode()
        return result
    }

    @Throws(JSONException::class)
    fun toJson() = JSONObject().apply {
        put(
            PURCHASE_RECORD_ORIGINAL, originalJson
        )
        put(
            PURCHASE_SIGNATURE, signature
        )
        put(
            PURCHASE_TYPE, type
        )
    }

}
