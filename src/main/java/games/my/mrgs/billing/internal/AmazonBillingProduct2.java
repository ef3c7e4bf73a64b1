/*
 * Builds a product from a JSON object, copying its productID, title, description, price and
 * priceCurrencyCode fields into the inherited product fields. It keeps the object itself for
 * getJson. Creation goes only through fromJson, because the constructor is private.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.billing.BillingProduct;
import games.my.mrgs.utils.MRGSStringUtils;

import org.json.JSONObject;

@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AmazonBillingProduct2 extends BillingProduct {

    @NonNull
    private final JSONObject json;

    /* ********* Keys for the internal JSON object ********* */

    private static final String PRODUCT_ID_FIELD = "productID";

    private static final String TITLE_FIELD = "title";

    private static final String DESCRIPTION_FIELD = "description";

    private static final String PRICE_FIELD = "price";

    private static final String PRICE_CURRENCY_CODE_FIELD = "priceCurrencyCode";

    private AmazonBillingProduct2(@NonNull JSONObject json) {
        this.json = json;
        // A missing id defaults to an empty string, which the next check rejects with
        // IllegalArgumentException. Other missing fields become empty strings through optString.
        sku = json.optString(PRODUCT_ID_FIELD, "");
        if (MRGSStringUtils.isEmpty(sku)) {
            throw new IllegalArgumentException("SKU cannot be empty.");
        }
        title = json.optString(TITLE_FIELD);
        description = json.optString(DESCRIPTION_FIELD);
        price = json.optString(PRICE_FIELD);
        currency = json.optString(PRICE_CURRENCY_CODE_FIELD);
    }

    @NonNull
    public static AmazonBillingProduct2 fromJson(@NonNull JSONObject json) {
        return new AmazonBillingProduct2(json);
    }

    @NonNull
    public JSONObject getJson() {
        return json;
    }
}
