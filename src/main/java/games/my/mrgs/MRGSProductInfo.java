/*
 * Describes a store product through abstract getters. toJson, the one concrete method, builds the
 * product's JSON form from those getters. Builder sets the description, extra parameters,
 * formatted price and type before build.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product: id, type, title and price. ProductInfo holds it.
 */
public abstract class MRGSProductInfo {

    /**
     * toJson maps CONS to "inapp" and SUBS to "subs".
     */
    public enum ProductType {
        CONS, SUBS
    }

    @NonNull
    public abstract String getProductId();

    @NonNull
    public abstract ProductType getType();

    @NonNull
    public abstract String getTitle();

    @Nullable
    public abstract String getDescription();

    @NonNull
    public abstract String getFormattedPrice();

    /**
     * Kept as a string and nullable. toJson passes it through unchanged.
     */
    @Nullable
    public abstract String getPriceMicros();

    @NonNull
    public abstract String getCurrency();

    @Nullable
    public abstract JSONObject getExtraParams();

    /**
     * The product in the store's product-details form (productId, type "inapp" or "subs", title,
     * description, price, price_amount_micros, price_currency_code).
     */
    @NonNull
    public JSONObject toJson() {
        // Every name here is a non-null literal and every value is a string or null, so put does
        // not fail in practice. The checked exception is therefore rethrown unchecked instead of
        // being declared.
        try {
            // A null description becomes "". A null price in micros is not written, because
            // org.json's put with a null value removes the key.
            return new JSONObject()
                    .put("productId", getProductId())
                    .put("type", getType() == ProductType.SUBS ? "subs" : "inapp")
                    .put("title", getTitle())
                    .put("description", getDescription() != null ? getDescription() : "")
                    .put("price", getFormattedPrice())
                    .put("price_amount_micros", getPriceMicros())
                    .put("price_currency_code", getCurrency());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Builder {
        @NonNull
        MRGSProductInfo build();

        @NonNull
        Builder setDescription(@Nullable String description);

        @NonNull
        Builder setExtraParams(@Nullable JSONObject params);

        @NonNull
        Builder setFormattedPrice(@NonNull String price);

        @NonNull
        Builder setType(@NonNull ProductType type);
    }
}
