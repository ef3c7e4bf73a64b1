/*
 * Wraps a Samsung IAP ProductVo as a library billing product. Most getters return the Samsung
 * fields unchanged. The price is converted into micros, and the product type is derived from the
 * type string and the consumable flag.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import kotlin.math.roundToLong

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class SamsungBillingProduct(private val product: ProductVo) : BaseBillingProduct() {

    override fun getCurrency(): String {
        return product.currencyCode
    }

    override fun getDescription(): String {
        return product.itemDesc
    }

    override fun getPrice(): String {
        return product.itemPriceString
    }

    override fun getPriceMicros(): String {
        // Multiplying the decimal price by one million and rounding absorbs floating-point error.
        // For example, 0.99 becomes 989999.99… and rounds to 990000.
        return (product.itemPrice * 1_000_000).roundToLong().toString()
    }

    override fun getSku(): String {
        return product.itemId
    }

    override fun getTitle(): String {
        return product.itemName
    }

    override fun getType(): String {
        // The subscription check comes first, so a subscription is reported as SUBSCRIPTION
        // whatever isConsumable says. Anything else splits on the consumable flag.
        return if (product.type == "subscription") {
            ProductType.SUBSCRIPTION.typeName
        } else if (product.isConsumable) {
            ProductType.CONSUMABLE.typeName
        } else {
            ProductType.NON_CONSUMABLE.typeName
        }
    }

    override fun toString(): String {
        return "MRGSBillingProduct(originalProduct=${product.dump()})"
    }
}
