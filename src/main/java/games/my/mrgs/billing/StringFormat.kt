package games.my.mrgs.billing

import androidx.annotation.RestrictTo

/**
 * How a store writes a product in its logs.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
interface StringFormat {
    fun MRGSBillingProduct.getProductInfoText(): String = "$sku: $price ($priceMicros $currency)"
}
