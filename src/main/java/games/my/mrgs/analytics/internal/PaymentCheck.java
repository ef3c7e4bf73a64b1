/*
 * Turns the server's reply to a checked payment into a PaymentCheck. The payload is read from a
 * nested "response" object when there is one, and otherwise from the top level. Each product stays
 * as its JSON, wrapped in a Product whose getters apply defaults when a key is missing. sendToAf
 * defaults to true, the transaction id falls back to the one the caller passed, and the product
 * list can't be changed.
 */
package games.my.mrgs.analytics.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The services' server's answer to a payment that it checked: the transaction, whether AppsFlyer
 * gets it from the app, and the products paid.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class PaymentCheck {

    /** A product of the payment, as the server valued it. */
    public static final class Product {
        /**
         * Read on every call, with nothing cached, so each getter applies its own default.
         */
        @NonNull
        private final JSONObject json;

        Product(@NonNull JSONObject json) {
            this.json = json;
        }

        @NonNull
        public String getProductId() {
            return json.optString("productId");
        }

        @NonNull
        public String getCurrency() {
            // A missing currency gives USD.
            return json.optString("currency", "USD");
        }

        public double getPrice() {
            return json.optDouble("price", 0);
        }

        int getQuantity() {
            // A missing quantity counts as 1.
            return json.optInt("quantity", 1);
        }

        boolean isSubscription() {
            return json.optBoolean("isSubscription");
        }

        boolean isTrialPeriod() {
            return json.optBoolean("isTrialPeriod");
        }

        boolean isNewSubscription() {
            return json.optBoolean("isNewSubscription");
        }

        boolean isTestPurchase() {
            return json.optBoolean("isTestPurchase");
        }

        /** A payment that the server saw before is not reported again. */
        boolean isFirstClientValidation() {
            // An explicit flag wins. Otherwise status 0 means this is the first validation, and a
            // missing status becomes -1 and gives false. For example, {"status":0} gives true and
            // {"status":2} gives false.
            return json.optBoolean("isFirstClientValidation", json.optInt("status", -1) == 0);
        }
    }

    @NonNull
    private final String transactionId;
    private final boolean sendToAf;
    @NonNull
    private final List<Product> products;

    private PaymentCheck(@NonNull String transactionId, boolean sendToAf, @NonNull List<Product> products) {
        this.transactionId = transactionId;
        this.sendToAf = sendToAf;
        this.products = products;
    }

    /** The server's reply, its "response" taken where it has one; null when it is not JSON. */
    @Nullable
    static PaymentCheck parse(@Nullable String reply, @NonNull String transactionId) {
        try {
            JSONObject json = new JSONObject(reply);
            // Accepts both {"response":{"products":[...]}} and {"products":[...]}.
            JSONObject response = json.optJSONObject("response") != null ? json.optJSONObject("response") : json;
            JSONArray array = response.optJSONArray("products");
            List<Product> products = new ArrayList<>();
            // A missing products array gives an empty list, not a failure.
            for (int i = 0; array != null && i < array.length(); i++) {
                // An element that isn't an object throws JSONException, and the whole reply then
                // parses to null.
                products.add(new Product(array.getJSONObject(i)));
            }
            // Without "sendToAf" the client reports the payment. Without "transactionId" the id
            // the caller passed is used.
            return new PaymentCheck(response.optString("transactionId", transactionId),
                    response.optBoolean("sendToAf", true), Collections.unmodifiableList(products));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @NonNull
    String getTransactionId() {
        return transactionId;
    }

    boolean isSendToAf() {
        return sendToAf;
    }

    @NonNull
    List<Product> getProducts() {
        return products;
    }
}
