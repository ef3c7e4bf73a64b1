package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase made outside the stores the SDK knows: its transaction, product and price.
 * RevenueImpl holds it.
 */
public abstract class MRGSRevenue {

    @NonNull
    public abstract String getTransactionId();

    @NonNull
    public abstract String getProductId();

    public abstract float getPrice();

    @NonNull
    public abstract String getPriceCurrency();

    @Nullable
    public abstract String getTitle();

    @Nullable
    public abstract String getDescription();

    @NonNull
    public abstract JSONObject toJson() throws JSONException;

    public interface Builder {
        @NonNull
        MRGSRevenue build();

        @NonNull
        Builder setTitle(String title);

        @NonNull
        Builder setDescription(String description);
    }
}
