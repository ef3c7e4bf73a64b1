/*
 * Turns Google Play ProductDetails into a BillingProduct for the type the game asked for. The
 * inherited fields come from the details' one-time offer or, failing that, from its first
 * subscription offer.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.android.billingclient.api.ProductDetails;

import games.my.mrgs.billing.BillingProduct;

import java.util.List;

/**
 * A Google Play product: the store's details, and the type the game asked for.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSGoogleProduct extends BillingProduct {
    @NonNull
    private final ProductDetails details;

    public MRGSGoogleProduct(@NonNull ProductDetails details, @NonNull String type) {
        this.details = details;
        sku = details.getProductId();
        title = details.getTitle();
        description = details.getDescription();
        this.type = type;
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // A one-time offer wins. Otherwise the first subscription offer supplies the price through
        // helper functions. With neither offer, the price fields stay as BillingProduct left them.
        if (offer != null) {
            price = offer.getFormattedPrice();
            priceMicros = String.valueOf(offer.getPriceAmountMicros());
            currency = offer.getPriceCurrencyCode();
        } else if (offers != null && !offers.isEmpty()) {
            price = BillingPurchaseUtilsKtKt.getFormattedPrice(offers.get(0));
            priceMicros = BillingPurchaseUtilsKtKt.getPriceMicrosString(offers.get(0));
            currency = BillingPurchaseUtilsKtKt.getPriceCurrencyCode(offers.get(0));
        }
        // These are copied after the branch, so the original price matches whichever price was
        // chosen, even when none was.
        originalPrice = price;
        originalPriceMicros = priceMicros;
    }

    @NonNull
    public ProductDetails getDetails() {
        return details;
    }
}
