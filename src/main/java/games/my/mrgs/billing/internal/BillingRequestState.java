/*
 * Wraps an HMS IAP ProductInfo as a BillingProduct. The constructor copies the ProductInfo's id,
 * name, description, price and currency into the inherited fields and keeps the ProductInfo
 * itself, which getDetails returns.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.huawei.hms.iap.entity.ProductInfo;

import games.my.mrgs.billing.BillingProduct;

/**
 * A Huawei IAP product with the store's details, and the purchase being made of it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class BillingRequestState extends BillingProduct {
    @NonNull
    private final ProductInfo details;

    private BillingRequestState(@NonNull ProductInfo details) {
        super(details.getProductId());
        this.details = details;
        title = details.getProductName();
        description = details.getProductDesc();
        price = details.getPrice();
        // The store gives micros as a long, and the inherited field holds it as text, so 990000
        // becomes "990000".
        priceMicros = String.valueOf(details.getMicrosPrice());
        currency = details.getCurrency();
        // No separate original price is read, so the original fields mirror the current price.
        originalPrice = price;
        originalPriceMicros = priceMicros;
    }

    @NonNull
    public static BillingRequestState fromProductInfo(@NonNull ProductInfo info) {
        return new BillingRequestState(info);
    }

    @NonNull
    public ProductInfo getDetails() {
        return details;
    }
}
