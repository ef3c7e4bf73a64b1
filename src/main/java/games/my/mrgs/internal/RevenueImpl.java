/*
 * Immutable purchase revenue record built by BuilderImpl, which requires a non-empty transaction
 * id, product id and currency and accepts an optional title and description. The getters and
 * toJson turn a missing title or description into an empty string, while toString prints the raw
 * fields.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSRevenue;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RevenueImpl extends MRGSRevenue {
    /**
     * JSON keys for toJson; the product id is written under productId and the currency under
     * currency.
     */
    private final static String J_TRANSACTION_ID = "transactionId";
    private final static String J_SKU = "productId";
    private final static String J_PRICE = "price";
    private final static String J_PRICE_CURRENCY = "currency";
    private final static String J_TITLE = "title";
    private final static String J_DESCRIPTION = "description";
    @NonNull
    private final String transactionId;
    @NonNull
    private final String productId;
    private final float price;
    @NonNull
    private final String priceCurrency;
    /**
     * May be null; getTitle and toJson report null as an empty string.
     */
    @Nullable
    private final String title;
    @Nullable
    private final String description;

    @NonNull
    @Override
    public String getDescription() {
        // A null description becomes an empty string, so callers never get null from this getter.
        return description != null ? description : "";
    }

    @Override
    public float getPrice() {
        return price;
    }

    @NonNull
    @Override
    public String getPriceCurrency() {
        return priceCurrency;
    }

    @NonNull
    @Override
    public String getProductId() {
        return productId;
    }

    @NonNull
    @Override
    public String getTitle() {
        return title != null ? title : "";
    }

    @NonNull
    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        json.put(J_TRANSACTION_ID, transactionId);
        json.put(J_SKU, productId);
        json.put(J_PRICE, price);
        json.put(J_PRICE_CURRENCY, priceCurrency);
        // Title and description go through the getters, so the JSON holds empty strings for them
        // and never null.
        json.put(J_TITLE, getTitle());
        json.put(J_DESCRIPTION, getDescription());

        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the raw fields, so an unset title or description prints as null rather than empty.
        return "MRGSRevenue{" +
                "transactionId='" + transactionId + '\'' +
                ", productId='" + productId + '\'' +
                ", price='" + price + '\'' +
                ", priceCurrency='" + priceCurrency + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Private, so an instance exists only after BuilderImpl.build has checked the required
     * strings.
     */
    private RevenueImpl(@NonNull BuilderImpl builderimpl) {
        this.transactionId = builderimpl.transactionId;
        this.productId = builderimpl.productId;
        this.price = builderimpl.price;
        this.priceCurrency = builderimpl.priceCurrency;
        this.title = builderimpl.title;
        this.description = builderimpl.description;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final static class BuilderImpl implements Builder {
        private final String transactionId;
        private final String productId;
        private final float price;
        private final String priceCurrency;
        private String title;
        private String description;

        /**
         * No checks here; build catches empty strings, and a null argument makes build throw
         * NullPointerException from isEmpty.
         */
        public BuilderImpl(@NonNull final String transactionId,
                           @NonNull final String productId,
                           final float price,
                           @NonNull final String priceCurrency) {

            this.transactionId = transactionId;
            this.productId = productId;
            this.price = price;
            this.priceCurrency = priceCurrency;
        }

        @Override
        @NonNull
        public MRGSRevenue build() {
            // All three checks run and each one overwrites error, so only the last failing field
            // is named. With transactionId and priceCurrency both empty, the message is about
            // priceCurrency.
            String error = null;

            if (transactionId.isEmpty()) {
                error = "transactionId is empty,this parameter is required";
            }
            if (productId.isEmpty()) {
                error = "productId is empty,this parameter is required";
            }
            if (priceCurrency.isEmpty()) {
                error = "priceCurrency is empty,this parameter is required";
            }

            // price is not checked, so zero or negative amounts pass.
            if (error != null) {
                throw new IllegalArgumentException(error);
            }

            return new RevenueImpl(this);
        }

        @Override
        @NonNull
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        @Override
        @NonNull
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
