/*
 * Library-internal contract for a purchase receipt covering identifiers, product type, purchase
 * time, token and JSON serialization.
 */
package games.my.mrgs.internal.payautotracker

import androidx.annotation.RestrictTo
import org.json.JSONException
import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface Receipt {
    val id: String

    val productIds: List<String>

    val productType: ProductType

    val purchaseTime: Long

    val purchaseToken: String

    /**
     * Can throw JSONException or return null, so callers must handle both outcomes.
     */
    @Throws(JSONException::class)
    fun originalJson(): JSONObject?

    fun signature(): String?

    fun orderId(): String?

    @Throws(JSONException::class)
    fun toJson(): JSONObject
}
