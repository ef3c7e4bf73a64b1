/*
 * Builds a billing product from a JSON object. The product type is supplied separately. The
 * constructor rejects JSON that has no non-empty "productID". After that, each property reads its
 * JSON key on every access; a missing key gives an empty string through optString.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.utils.MRGSStringUtils

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class JsonBillingProduct constructor(
    private val originalJson: JSONObject,
    private val productType: String
) : BaseBillingProduct() {

    override val currency: String
        get() = originalJson.optString("priceCurrencyCode")

    override val description: String
        get() = originalJson.optString("description")

    override val price: String
        get() = originalJson.optString("price")

    /**
     * Always empty, because this product source supplies no micro-unit price.
     */
    override val priceMicros: String
        get() = ""

    /**
     * Reads "productID", the same key that init checks, so this is never empty on a constructed
     * instance.
     */
    override val sku: String
        get() = originalJson.optString("productID")

    override val title: String
        get() = originalJson.optString("title")

    override val type: String
        get() = productType

    init {
        // A missing key and an explicit empty value are both rejected, with an
        // IllegalArgumentException.
        if (MRGSStringUtils.isEmpty(originalJson.optString("productID", ""))) {
            throw IllegalArgumentException("ProductId cannot be empty.")
        }
    }

    override fun toString(): String {
        return "MRGSBillingProduct(originalJson=$originalJson, productType='$productType')"
    }
}
