package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import org.json.JSONObject;

/**
 * A cloud-gaming purchase, read from the store's JSON of it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FacebookPurchase {
    @NonNull
    private final JSONObject json;
    /** The product's type ("cons", "noncons", "subs"), as the game asked for it. */
    private String type = "";

    private FacebookPurchase(@NonNull JSONObject json) {
        this.json = json;
        if (json.optString("paymentID").isEmpty() || json.optString("productID").isEmpty()) {
            throw new IllegalArgumentException("A purchase needs paymentID and productID: " + json);
        }
    }

    @NonNull
    public static FacebookPurchase fromJson(@NonNull JSONObject json) {
        return new FacebookPurchase(json);
    }

    @NonNull
    public JSONObject getJson() {
        return json;
    }

    public String getTransactionId() {
        return json.optString("paymentID");
    }

    public String getProductId() {
        return json.optString("productID");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** Seconds, as the store gives it, in milliseconds. */
    public long getPurchaseTime() {
        return json.optLong("purchaseTime") * 1000;
    }

    public String getSignature() {
        return json.optString("signedRequest");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    /** The price the store gave, if any, in its currency. */
    public String getPrice() {
        return json.optString("price");
    }

    public String getCurrency() {
        return json.optString("currency");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isConsumed() {
        return json.optBoolean("isConsumed");
    }
}
