/*
 * GAA SDK ProductDetailsListener that holds, in public final fields, the result callback and the
 * OneStoreBilling product-details collector supplied at construction, stored exactly as given.
 */
package games.my.mrgs.billing;

import com.gaa.sdk.iap.ProductDetailsListener;

import games.my.mrgs.billing.internal.Collector;

public final class ProductDetailsAdapter implements ProductDetailsListener {

    public final Collector.ResultCallback resultCallback;
    public final OneStoreBilling.ProductDetailsCollector productCallback;

    public ProductDetailsAdapter(Collector.ResultCallback resultCallback,
                                 OneStoreBilling.ProductDetailsCollector productCallback) {
        this.resultCallback = resultCallback;
        this.productCallback = productCallback;
    }
}
