/*
 * Immutable store-product description built through BuilderImpl. The builder takes the id, title,
 * price in micros and currency and derives a default formatted price; the type defaults to CONS,
 * and description, formatted price and extra params can be set before build. The ProductInfo
 * constructor copies every builder field, and build performs no checks.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSProductInfo;

import org.json.JSONObject;

public class ProductInfo extends MRGSProductInfo {
    /**
     * One currency unit equals a million micros; used to turn the micros price into the default
     * display string.
     */
    private static final double MICRO_UNITS = 1_000_000d;

    @NonNull
    private final String productId;
    @NonNull
    private final ProductType type;
    @NonNull
    private final String title;
    @NonNull
    private final String formattedPrice;
    @NonNull
    private final String currency;
    @Nullable
    private final String description;
    @Nullable
    private final String priceMicros;
    @Nullable
    private JSONObject extraParams;


    /**
     * Copies the builder's fields, so later builder setter calls do not change an instance that is
     * already built.
     */
    public ProductInfo(BuilderImpl builder) {
        this.productId = builder.productId;
        this.type = builder.type;
        this.title = builder.title;
        this.formattedPrice = builder.formattedPrice;
        this.currency = builder.currency;
        this.description = builder.description;
        this.priceMicros = builder.priceMicros;
        // The JSONObject is stored by reference, so later changes made to that object show through
        // getExtraParams.
        this.extraParams = builder.extraParams;
    }

    @NonNull
    @Override
    public String getCurrency() {
        return currency;
    }

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Nullable
    @Override
    public JSONObject getExtraParams() {
        return extraParams;
    }

    @NonNull
    @Override
    public String getFormattedPrice() {
        return formattedPrice;
    }

    @Nullable
    @Override
    public String getPriceMicros() {
        return priceMicros;
    }

    @NonNull
    @Override
    public String getProductId() {
        return productId;
    }

    @NonNull
    @Override
    public String getTitle() {
        return title;
    }

    @NonNull
    @Override
    public ProductType getType() {
        return type;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final class BuilderImpl implements Builder {
        @NonNull
        private final String productId;
        @NonNull
        private final String title;
        @Nullable
        private String priceMicros;
        @NonNull
        private final String currency;
        @NonNull
        private String formattedPrice;
        /**
         * Products count as CONS unless setType is called.
         */
        @NonNull
        private ProductType type = ProductType.CONS;
        @Nullable
        private String description;

        /**
         * Public, so it can be assigned directly as well as through setExtraParams.
         */
        @Nullable
        public JSONObject extraParams;

        public BuilderImpl(@NonNull String productId,
                           @NonNull String title,
                           long rubPriceMicros,
                           @NonNull String currency) {
            this.productId = productId;
            this.title = title;
            // The raw micros value is kept as a decimal string.
            this.priceMicros = String.valueOf(rubPriceMicros);
            this.currency = currency;
            // Default display price: micros divided by a million as a double, then a space and the
            // currency. For example, 1_490_000 with RUB gives 1.49 RUB and 1_000_000 gives 1.0
            // RUB; setFormattedPrice replaces it.
            this.formattedPrice = (rubPriceMicros / MICRO_UNITS) + " " + currency;
        }

        @Override
        @NonNull
        public MRGSProductInfo build() {
            return new ProductInfo(this);
        }

        @Override
        @NonNull
        public Builder setDescription(@Nullable String description) {
            this.description = description;
            return this;
        }

        @Override
        @NonNull
        public Builder setExtraParams(@Nullable JSONObject params) {
            this.extraParams = params;
            return this;
        }

        @Override
        @NonNull
        public Builder setFormattedPrice(@NonNull String price) {
            // Overrides the string derived in the constructor.
            this.formattedPrice = price;
            return this;
        }

        @Override
        @NonNull
        public Builder setType(@NonNull ProductType type) {
            this.type = type;
            return this;
        }
    }
}
