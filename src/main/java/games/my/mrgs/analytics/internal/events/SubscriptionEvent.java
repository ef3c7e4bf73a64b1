/*
 * Builds the analytics event for a subscription purchase and flattens it into a key/value map for
 * reporting. An instance comes from one of two factories. The deprecated one reads a nested
 * MRGSMap (top-level billing and transactionId, and a product sub-map). The current one takes
 * explicit strings and a PaymentCheck.Product. Both factories check their input and then call a
 * private constructor that fixes every field, so an instance never changes after creation. toMap
 * turns the six values into the reported keys, and the getters return the same values.
 */
package games.my.mrgs.analytics.internal.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.analytics.internal.PaymentCheck;
import games.my.mrgs.internal.MapUtils;
import games.my.mrgs.internal.utils.Preconditions;

import java.util.Map;
import java.util.TreeMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SubscriptionEvent extends AppsFlyerEvent {

    @NonNull
    private final String method;

    @NonNull
    private final String subscriptionId;

    @NonNull
    private final String transactionId;

    @NonNull
    private final String currencyCode;

    /**
     * Set to 0 for a free subscription; otherwise it is the list price or the discounted offer
     * price, converted to float.
     */
    private final float revenue;

    private final boolean isNewSubscription;

    //region Deprecated
    private static final String J_BILLING = "billing";
    private static final String J_TRANSACTION_ID = "transactionId";
    private static final String J_PRODUCT = "product";
    private static final String J_SUBSCRIPTION_ID = "productIdentifier";
    private static final String J_CURRENCY = "localeIdentifier";
    private static final String J_REVENUE = "price";
    private static final String J_REVENUE_WITH_DISCOUNT = "offerPrice";

    /**
     * Throws IllegalArgumentException for a null or empty map. A non-empty map with missing keys
     * does not fail here: the constructor then falls back to the empty-string, empty-map and null
     * defaults it passes to MapUtils.get.
     */
    @NonNull
    @Deprecated
    public static SubscriptionEvent newEvent(
            MRGSMap params,
            boolean isNewSubscription,
            boolean isDiscounted,
            boolean isFree
    ) throws IllegalArgumentException {
        if (params == null || params.isEmpty()) {
            throw new IllegalArgumentException("post params cannot be null or empty");
        }
        return new SubscriptionEvent(params, isNewSubscription, isDiscounted, isFree);
    }

    /**
     * Billing name and transaction id come from the top level, while subscription id, currency and
     * price come from the nested product map. If product is absent, the empty MRGSMap default
     * makes every nested lookup return its own default.
     */
    private SubscriptionEvent(@NonNull final MRGSMap params,
                              final boolean isNewSubscription,
                              final boolean isDiscounted,
                              final boolean isFree) {
        method = MapUtils.get(params, J_BILLING, "");
        transactionId = MapUtils.get(params, J_TRANSACTION_ID, "");
        MRGSMap product = MapUtils.get(params, J_PRODUCT, new MRGSMap());
        subscriptionId = MapUtils.get(product, J_SUBSCRIPTION_ID, "");
        currencyCode = MapUtils.get(product, J_CURRENCY, "");
        this.isNewSubscription = isNewSubscription;

        // isFree is checked before isDiscounted, so passing both flags as true still gives zero
        // revenue.
        if (isFree) {
            revenue = 0f;
        } else {
            Object revenueObj;
            // The discounted price sits one level deeper, at product.offerPrice.price instead of
            // product.price.
            if (isDiscounted) {
                final MRGSMap offerPrice = MapUtils.get(product, J_REVENUE_WITH_DISCOUNT, new MRGSMap());
                revenueObj = MapUtils.get(offerPrice, J_REVENUE, null);
            } else {
                revenueObj = MapUtils.get(product, J_REVENUE, null);
            }

            // Integer 5 becomes 5.0, a Double or Float is narrowed to float, and the String "4.99"
            // is parsed to 4.99. A non-numeric string makes Float.parseFloat throw
            // NumberFormatException out of the constructor. Null or any other type, including
            // Long, gives 0.
            if (revenueObj instanceof Integer) {
                revenue = ((Integer)revenueObj).floatValue();
            } else if (revenueObj instanceof Float) {
                revenue = (Float)revenueObj;
            } else if (revenueObj instanceof Double) {
                revenue = ((Double)revenueObj).floatValue();
            } else if (revenueObj instanceof String) {
                revenue = Float.parseFloat((String)revenueObj);
            } else {
                revenue = 0f;
            }
        }
    }
    //endregion

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    public float getRevenue() {
        return revenue;
    }

    @NonNull
    public String getSubscriptionId() {
        return subscriptionId;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    public boolean isNewSubscription() {
        return isNewSubscription;
    }

    @NonNull
    @Override
    public Map<String, Object> toMap() {
        // A TreeMap sorts keys alphabetically, so iteration order runs af_currency, af_order_id,
        // af_revenue, af_subscription_id, new_subscription, subscription_method. Revenue and the
        // new-subscription flag go in boxed as Float and Boolean.
        Map<String, Object> ret = new TreeMap<>();
        ret.put("subscription_method", method);
        ret.put("af_subscription_id", subscriptionId);
        ret.put("new_subscription", isNewSubscription);
        ret.put("af_currency", currencyCode);
        ret.put("af_revenue", revenue);
        ret.put("af_order_id", transactionId);
        return ret;
    }

    @NonNull
    @Override
    public String toString() {
        return "SubscriptionEvent{" +
                "method='" + method + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", revenue=" + revenue +
                ", isNewSubscription=" + isNewSubscription +
                '}';
    }

    /**
     * Judging by their messages, the Preconditions calls reject a null or empty method or
     * transaction id and a null product before anything is built. Subscription id and currency are
     * taken from the product without checks.
     */
    @NonNull
    public static SubscriptionEvent newEvent(@NonNull final String method,
                                             @NonNull final String transactionId,
                                             @NonNull final PaymentCheck.Product product,
                                             final boolean isNewSubscription,
                                             final boolean isFree) throws IllegalArgumentException {
        Preconditions.checkStringNotEmpty(method, "billingName cannot be null or empty.");
        Preconditions.checkStringNotEmpty(transactionId, "transactionId cannot be null or empty.");
        Preconditions.checkNotNull(product, "product cannot be null.");
        return new SubscriptionEvent(method, transactionId, product, isNewSubscription, isFree);
    }

    private SubscriptionEvent(@NonNull final String method,
                              @NonNull final String transactionId,
                              @NonNull final PaymentCheck.Product product,
                              final boolean isNewSubscription,
                              final boolean isFree) {
        this.method = method;
        this.transactionId = transactionId;
        this.isNewSubscription = isNewSubscription;
        subscriptionId = product.getProductId();
        currencyCode = product.getCurrency();
        // The product price is cast to float unless isFree forces zero.
        revenue = isFree ? 0f : (float)product.getPrice();
    }
}
