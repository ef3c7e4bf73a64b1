/*
 * Wraps a Google Play Billing purchase as a Receipt that reads its token, products, time and order
 * id straight from the purchase. toJson writes the raw purchase JSON, its signature and the
 * product type key, and the JSON constructor reads those same three keys back, so a stored receipt
 * can be rebuilt.
 */
package games.my.mrgs.internal.payautotracker.google

import androidx.annotation.RestrictTo
import com.android.billingclient.api.Purchase
import games.my.mrgs.MRGS
import games.my.mrgs.internal.payautotracker.ProductType
import games.my.mrgs.internal.payautotracker.Receipt
import org.json.JSONObject

private const val J_ORIGINAL_JSON = "original_json"
private const val J_SIGNATURE = "signature"
private const val J_PRODUCT_TYPE = "product_type"

@RestrictTo(RestrictTo.Scope.LIBRARY)
class GoogleReceipt(
    private val purchase: Purchase,
    private val type: ProductType
) : Receipt {
    /**
     * Computed once at construction as the SHA-256 hex digest of the token.
     */
    override val id: String = MRGS.sha256Hex(purchase.purchaseToken)
    override val productIds: List<String>
        get() = purchase.products
    override val productType: ProductType
        get() = type
    override val purchaseTime: Long
        get() = purchase.purchaseTime

    /**
     * Throws if a key is missing or the type key matches no ProductType entry.
     */
    constructor(json: JSONObject) : this(
        Purchase(json.getString(J_ORIGINAL_JSON), json.getString(J_SIGNATURE)),
        json.getString(J_PRODUCT_TYPE).let { key ->
            ProductType.entries.firstOrNull { it.key == key }
                ?: error("Unknown type: $key")
        }
    )

    override val purchaseToken: String
        get() = purchase.purchaseToken

    override fun orderId(): String? = purchase.orderId

    /**
     * Parses a new object on every call.
     */
    override fun originalJson(): JSONObject {
        return JSONObject(purchase.originalJson)
    }

    override fun signature(): String = purchase.signature

    override fun toJson(): JSONObject {
        return json {
            put(J_ORIGINAL_JSON, purchase.originalJson)
            put(J_SIGNATURE, purchase.signature)
            put(J_PRODUCT_TYPE, type.key)
        }
    }
}
