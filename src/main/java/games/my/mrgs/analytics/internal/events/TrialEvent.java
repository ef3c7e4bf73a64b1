/*
 * Builds the analytics event for a subscription trial and flattens it into a key/value map for
 * reporting. It follows the same pattern as the subscription event. A deprecated factory reads a
 * nested MRGSMap, and a current factory takes explicit strings and a PaymentCheck.Product. Each
 * factory validates its input and then calls its private constructor, which fixes every field.
 * There is no price lookup and no new-subscription flag. toMap reports the billing name under
 * trial_method.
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
public class TrialEvent extends AppsFlyerEvent {

    @NonNull
    private final String method;

    @NonNull
    private final String subscriptionId;

    @NonNull
    private final String transactionId;

    @NonNull
    private final String currencyCode;

    /**
     * Both constructors assign 0, so every trial event reports zero revenue.
     */
    private final float revenue;

    /**
     * These keys name the same nested map layout that the deprecated subscription path reads,
     * minus the price keys.
     */
    private static final String J_BILLING = "billing";
    private static final String J_TRANSACTION_ID = "transactionId";
    private static final String J_PRODUCT = "product";
    private static final String J_SUBSCRIPTION_ID = "productIdentifier";
    private static final String J_CURRENCY = "localeIdentifier";

    /**
     * Throws IllegalArgumentException only when the map is null or empty. Missing keys in a
     * non-empty map become empty strings through the constructor's defaults.
     */
    @NonNull
    @Deprecated
    public static TrialEvent newEvent(MRGSMap params) throws IllegalArgumentException {
        if (params == null || params.isEmpty()) {
            throw new IllegalArgumentException("post params cannot be null or empty");
        }
        return new TrialEvent(params);
    }

    /**
     * Billing name and transaction id are read from the top level. Subscription id and currency
     * are read from the product sub-map, which falls back to an empty MRGSMap when absent.
     */
    @Deprecated
    private TrialEvent(@NonNull final MRGSMap params) {
        revenue = 0f;
        method = MapUtils.get(params, J_BILLING, "");
        transactionId = MapUtils.get(params, J_TRANSACTION_ID, "");
        MRGSMap product = MapUtils.get(params, J_PRODUCT, new MRGSMap());
        subscriptionId = MapUtils.get(product, J_SUBSCRIPTION_ID, "");
        currencyCode = MapUtils.get(product, J_CURRENCY, "");
    }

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

    @NonNull
    @Override
    public Map<String, Object> toMap() {
        // Keys come out in alphabetical order because of the TreeMap. The transaction id is
        // written under both trial_method_identifier and af_order_id.
        Map<String, Object> ret = new TreeMap<>();
        ret.put("trial_method", method);
        ret.put("trial_method_identifier", transactionId);
        ret.put("af_subscription_id", subscriptionId);
        ret.put("af_currency", currencyCode);
        ret.put("af_revenue", revenue);
        ret.put("af_order_id", transactionId);
        return ret;
    }

    @NonNull
    @Override
    public String toString() {
        return "TrialEvent{" +
                "method='" + method + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", revenue=" + revenue +
                '}';
    }

    /**
     * As their messages indicate, the Preconditions calls reject an empty method or transaction id
     * and a null product. The product supplies the subscription id and currency but no price.
     */
    @NonNull
    public static TrialEvent newEvent(@NonNull final String method,
                                      @NonNull final String transactionId,
                                      @NonNull final PaymentCheck.Product product
    ) {
        Preconditions.checkStringNotEmpty(method, "billingName cannot be null or empty.");
        Preconditions.checkStringNotEmpty(transactionId, "transactionId cannot be null or empty.");
        Preconditions.checkNotNull(product, "product cannot be null.");
        return new TrialEvent(method, transactionId, product);
    }

    private TrialEvent(@NonNull final String method,
                       @NonNull final String transactionId,
                       @NonNull final PaymentCheck.Product product
    ) {
        revenue = 0f;
        this.method = method;
        this.transactionId = transactionId;
        subscriptionId = product.getProductId();
        currencyCode = product.getCurrency();
    }
}
