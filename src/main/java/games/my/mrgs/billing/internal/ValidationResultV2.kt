/*
 * Wraps a purchase validation response held as a JSON object. The response may come from a live
 * call or, through the second constructor, from a cached ValidatedTransaction. Most getters first
 * read a key at the top level of the JSON. When the key is absent, they fall back to the nested
 * "response" object and its "products" array. Missing values become empty strings, zero or false
 * rather than errors.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ValidationResultV2 {

    val originalJson: JSONObject
    val isCache: Boolean

    constructor(originalJson: JSONObject, isCache: Boolean = false) {
        this.originalJson = originalJson
        this.isCache = isCache
    }

    constructor(record: ValidatedTransaction) {
        originalJson = record.getValidationResult()
        // Results rebuilt from a stored transaction are always marked as cached.
        isCache = true
    }

    private val products
        get() = buildList {
            val response = originalJson.optJSONObject("response")
            if (response != null) {
                val array = response.optJSONArray("products")
                if (array != null) {
                    for (i in 0 until array.length()) {
                        val item = array.optJSONObject(i)
                        if (item != null) {
                            add(item)
                        }
                    }
                }
            }
        }

    val developerPayload: String?
        get() {
            // This returns null only when "response" is absent. optString gives an empty string
            // when the key itself is missing.
            return originalJson.optJSONObject("response")
                ?.optString("developerPayload")
        }

    val expiryTime: Long
        get() {
            // A top-level expiresDate wins. Otherwise the nested value is used, and optLong gives
            // 0 if that key is missing.
            if (originalJson.has("expiresDate")) {
                return originalJson.optLong("expiresDate")
            }
            val response = originalJson.optJSONObject("response")
            if (response != null) {
                return response.optLong("expiresDate")
            }
            return 0L
        }

    val message: String
        get() {
            return when {
                // "error" takes precedence over "errorText" when both are present.
                originalJson.has("error") -> originalJson.optString("error")
                originalJson.has("errorText") -> originalJson.optString("errorText")
                else -> ""
            }
        }

    val productId: String
        get() {
            // A top-level "sq" names the single product. Otherwise the first nested product is
            // used; for products [A, B] this gives "A".
            if (originalJson.has("sq")) {
                return originalJson.optString("sq", "")
            }
            val list = productIds
            if (list.isEmpty()) {
                return ""
            }
            return list.first()
        }

    val productIds: List<String>
        get() {
            if (originalJson.has("sq")) {
                return listOf(originalJson.optString("sq", ""))
            }
            // A product without a productId contributes an empty string, so the list keeps one
            // entry per product.
            return products.map { json -> json.optString("productId") }
        }

    val transactionId: String
        get() {
            if (originalJson.has("transactionId")) {
                return originalJson.optString("transactionId", "")
            }
            return originalJson.optJSONObject("response")
                ?.optString("transactionId", "")
                ?: ""
        }

    val usd: Double
        get() {
            // A top-level paymentAmount is returned as is. Otherwise the nested amounts are
            // summed, so products of 1.5 and 2.5 give 4.0.
            if (originalJson.has("paymentAmount")) {
                return originalJson.optDouble("paymentAmount", 0.0)
            }
            var paymentAmount = 0.0
            products.forEach { json ->
                paymentAmount += json.optDouble("paymentAmount", 0.0)
            }
            return paymentAmount
        }

    val isIntroductoryPeriod: Boolean
        get() {
            if (originalJson.has("isInIntroOfferPeriod")) {
                return originalJson.optBoolean("isInIntroOfferPeriod")
            }
            return originalJson.optJSONObject("response")
                ?.optBoolean("isInIntroOfferPeriod")
                ?: false
        }

    val isSandbox: Boolean
        get() {
            if (originalJson.has("isTestPurchase")) {
                // At the top level the flag is read as an integer and compared with 1. In the
                // nested object it is read as a JSON boolean.
                return originalJson.optInt("isTestPurchase", 0) == 1
            }
            return originalJson.optJSONObject("response")
                ?.optBoolean("isTestPurchase")
                ?: false
        }

    val isSuccessful: Boolean
        get() {
            // Success depends only on both error keys being absent. Content and the cache flag
            // play no part.
            return !originalJson.has("error") && !originalJson.has("errorText")
        }

    val isTrialPeriod: Boolean
        get() {
            if (originalJson.has("isTrialPeriod")) {
                return originalJson.optBoolean("isTrialPeriod")
            }
            return originalJson.optJSONObject("response")
                ?.optBoolean("isTrialPeriod")
                ?: false
        }

    override fun toString(): String {
        return "ValidationResult(originalJson=$originalJson, isCache=$isCache)"
    }

}
