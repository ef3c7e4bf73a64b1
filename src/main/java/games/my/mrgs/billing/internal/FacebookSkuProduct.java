/*
 * Builds a BillingProduct from a product JSON object. It copies productID, title, description,
 * price and priceCurrencyCode into the inherited fields and keeps the original object for getJson.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.billing.BillingProduct;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONObject;

@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookSkuProduct extends BillingProduct {

    private static final String PRODUCT_ID_KEY = "productID";
    private static final String TITLE_KEY = "title";
    private static final String DESCRIPTION_KEY = "description";
    private static final String PRICE_KEY = "price";
    private static final String PRICE_CURRENCY_CODE_KEY = "priceCurrencyCode";

    @NonNull
    private final JSONObject json;

    private FacebookSkuProduct(@NonNull JSONObject json) {
        this.json = json;

        // A missing or empty productID aborts construction with IllegalArgumentException, so
        // fromJson never returns a product without a SKU. The other keys become empty strings when
        // absent.
        sku = json.optString(PRODUCT_ID_KEY, "");
        if (MRGSStringUtils.isEmpty(sku)) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }

        title = json.optString(TITLE_KEY);
        description = json.optString(DESCRIPTION_KEY);
        price = json.optString(PRICE_KEY);
        currency = json.optString(PRICE_CURRENCY_CODE_KEY);
    }

    @NonNull
    public static FacebookSkuProduct fromJson(@NonNull JSONObject json) {
        return new FacebookSkuProduct(json);
    }

    @NonNull
    public JSONObject getJson() {
        return json;
    }
}
