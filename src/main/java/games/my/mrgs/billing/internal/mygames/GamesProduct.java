/*
 * Builds a BillingProduct from one product object in the web checkout's JSON. It keeps the raw
 * JSON text and the market URL that the checkout page is built on.
 */
package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.billing.BillingProduct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the web checkout, from the server's JSON of it, with the page that sells it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GamesProduct extends BillingProduct {
    @NonNull
    private final String marketUrl;

    public GamesProduct(@NonNull String json) throws JSONException {
        JSONObject product = new JSONObject(json);
        // productId and marketUrl are required, and getString throws JSONException when either is
        // missing. The other fields fall back to empty strings.
        sku = product.getString("productId");
        marketUrl = product.getString("marketUrl");
        title = product.optString("title");
        description = product.optString("description");
        price = product.optString("price");
        priceMicros = product.optString("priceMicros");
        currency = product.optString("currency");
        // An object with no type is treated as "cons".
        type = product.optString("type", "cons");
        originalPrice = price;
        originalPriceMicros = priceMicros;
        rawPurchaseInfo = json;
    }

    @NonNull
    public String getProductId() {
        return sku;
    }

    @NonNull
    public String getMarketUrl() {
        return marketUrl;
    }
}
