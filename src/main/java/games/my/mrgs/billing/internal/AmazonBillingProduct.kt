/*
 * Wraps an Amazon in-app purchase Product so it can be used as the library's billing product. Each
 * getter reads straight from the wrapped Product. The only value that is translated is the store's
 * product type, which is turned into the library's type names.
 */
package games.my.mrgs.billing.internal

import androidx.annotation.RestrictTo
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductType as AmazonProductType

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AmazonBillingProduct(private val product: Product) : BaseBillingProduct() {

    override fun getCurrency(): String {
        return ""
    }

    override fun getDescription(): String {
        return product.description
    }

    override fun getPrice(): String {
        return product.price
    }

    override fun getPriceMicros(): String {
        return ""
    }

    override fun getSku(): String {
        return product.sku
    }

    override fun getTitle(): String {
        return product.title
    }

    override fun getType(): String {
        // The when has no else branch, so it must list every Amazon product type for the
        // expression to compile. ENTITLED is reported as the library's NON_CONSUMABLE type.
        return when (product.productType) {
            AmazonProductType.CONSUMABLE -> ProductType.CONSUMABLE.typeName
            AmazonProductType.ENTITLED -> ProductType.NON_CONSUMABLE.typeName
            AmazonProductType.SUBSCRIPTION -> ProductType.SUBSCRIPTION.typeName
        }
    }

    override fun toString(): String {
        return "MRGSBillingProduct(originalProduct=$product)"
    }
}
