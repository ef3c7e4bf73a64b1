/*
 * Gives store-specific products empty defaults for the introductory and original price fields. It
 * also defines product equality by SKU within one concrete class.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.billing.BillingProduct
import games.my.mrgs.billing.MRGSBillingProduct

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
abstract class BaseBillingProduct : MRGSBillingProduct {
    override fun getIntroductoryPeriod(): String = ""
    override fun getIntroductoryPrice(): String = ""
    override fun getIntroductoryPriceCycles(): String = ""
    override fun getIntroductoryPriceMicros(): String = ""
    override fun getOriginalPrice(): String = ""
    override fun getOriginalPriceMicros(): String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requiring the same runtime class means two subclasses with the same SKU are never equal.
        if (javaClass != other?.javaClass) return false
        val product: BillingProduct = other as BillingProduct
        return sku == product.sku
    }

    override fun hashCode(): Int {
        // Hashing only the SKU keeps this consistent with equals, which compares only SKUs.
        return sku.hashCode()
    }
}
