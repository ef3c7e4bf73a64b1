/*
 * Builds a library BillingProduct from a ProductDetail returned by the GAA IAP SDK. At
 * construction, the inherited fields are copied once from the detail. The read-only properties
 * below, by contrast, read the wrapped ProductDetail on every access.
 */
package games.my.mrgs.billing.internal

import com.gaa.sdk.iap.ProductDetail
import games.my.mrgs.billing.BillingProduct

class GaaBillingProduct(private val productDetail: ProductDetail,
                        productType: String) : BillingProduct() {

    init {
        sku = productDetail.productId
        title = productDetail.title
        price = productDetail.getLocalizedPrice()
        originalPriceMicros = productDetail.priceAmountMicros
        // priceMicros starts equal to originalPriceMicros. Both come from the detail's
        // priceAmountMicros.
        priceMicros = originalPriceMicros
        currency = productDetail.priceCurrencyCode
        rawPurchaseInfo = productDetail.originalJson
        // Inside init, productType means the constructor parameter, not the property declared
        // below. So type holds the caller's value, which can differ from productDetail.type.
        type = productType
    }

    val freeTrialPeriod2: String
        get() = productDetail.freeTrialPeriod

    /**
     * This property returns the same value as getStoreProductType(). Both read productDetail.type.
     */
    val productType: String
        get() = productDetail.type

    /** The store's type of the product, as its purchase flow takes it. */
    fun getStoreProductType(): String = productDetail.type

    val originalJson2: String
        get() = productDetail.originalJson

    val paymentGracePeriod2: String
        get() = productDetail.paymentGracePeriod

    val promotionPrice2: String
        get() = productDetail.promotionPrice

    val promotionPriceMicros2: String
        get() = productDetail.promotionPriceMicros

    val promotionUsePeriod2: String
        get() = productDetail.promotionUsePeriod

    val subscriptionPeriod2: String
        get() = productDetail.subscriptionPeriod
}
