/*
 * Stores a product's store data in public string fields that default to "", and returns them
 * through the MRGSBillingProduct getters. Identity rests on the sku alone, which both equals and
 * hashCode use. The introductory-price getters always return an empty string.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * A product with the store's data in plain fields, and the purchase being made of it.
 */
public class BillingProduct implements MRGSBillingProduct {
    /**
     * The fields are public and writable; changing sku after the object is used as a hash key
     * breaks its lookup, because hashCode is derived from sku.
     */
    public String sku = "";
    public String title = "";
    public String description = "";
    public String price = "";
    public String currency = "";
    public String priceMicros = "";
    public String originalPrice = "";
    public String originalPriceMicros = "";
    public String type = "";
    public String transactionId = "";
    public String transactionReceipt = "";
    public String rawPurchaseInfo = "";
    public String purchaseToken = "";
    public String developerPayload = "";

    public BillingProduct() {
    }

    public BillingProduct(String sku) {
        this.sku = sku;
    }

    @Override
    public String getSku() {
        return sku;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getPriceMicros() {
        return priceMicros;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getIntroductoryPeriod() {
        return "";
    }

    @Override
    public String getIntroductoryPrice() {
        return "";
    }

    @Override
    public String getIntroductoryPriceCycles() {
        return "";
    }

    @Override
    public String getIntroductoryPriceMicros() {
        return "";
    }

    @Override
    public String getOriginalPrice() {
        return originalPrice;
    }

    @Override
    public String getOriginalPriceMicros() {
        return originalPriceMicros;
    }

    @Override
    public boolean equals(Object other) {
        // Compares sku only. Two products with the same sku and different prices are equal, a
        // subclass instance can equal a plain BillingProduct, and two null skus match through
        // Objects.equals.
        return other instanceof BillingProduct && Objects.equals(sku, ((BillingProduct) other).sku);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(sku);
    }

    @NonNull
    @Override
    public String toString() {
        // getSimpleName makes a subclass print its own class name rather than BillingProduct.
        return getClass().getSimpleName() + "{sku='" + sku + "', type='" + type + "', price='" + price + "', currency='" + currency + "'}";
    }
}
