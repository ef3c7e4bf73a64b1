/*
 * Runs purchase queries over a queue of product types one after another, sharing a single
 * purchases list and a single queue across every step. The wrapped listener is called once, after
 * the queue runs dry, and receives the IapResult of the last response only.
 */
package games.my.mrgs.billing.internal;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.QueryPurchasesListener;

import java.util.List;
import java.util.Queue;

public final class PurchaseQueryListener implements QueryPurchasesListener {

    public final QueryPurchasesListener listener;
    public final List purchases;
    public final Queue pending;
    public final PurchaseClient client;

    public PurchaseQueryListener(QueryPurchasesListener listener, List purchases, Queue pending, PurchaseClient client) {
        this.listener = listener;
        this.purchases = purchases;
        this.pending = pending;
        this.client = client;
    }

    @Override
    public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchaseData) {
        // collects the purchases of every queued product type before answering the listener
        if (purchaseData != null) {
            purchases.addAll(purchaseData);
        }
        // Each poll removes one type, and this listener re-registers itself for it. With three
        // types queued, the wrapped listener is answered after the fourth response. A null
        // purchaseData adds nothing but does not stop the chain.
        String productType = (String) pending.poll();
        if (productType != null) {
            client.queryPurchasesAsync(productType, this);
            return;
        }
        listener.onPurchasesResponse(iapResult, purchases);
    }
}
