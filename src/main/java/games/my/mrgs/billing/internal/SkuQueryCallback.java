/*
 * Finishes a product query. Failures go straight to notifyProductsError; on success, each
 * requested id absent from the loaded SKUs is collected and passed with the products to
 * notifyProductsLoaded.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.MRGSPair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class SkuQueryCallback implements Collector.ResultCallback<List<JsonBillingProduct>> {

    final FacebookBillingLibrary owner;

    final Set requested;

    SkuQueryCallback(FacebookBillingLibrary owner, Set requested) {
        this.owner = owner;
        this.requested = requested;
    }

    @Override
    public void onFailed(@NonNull MRGSError error) {
        this.owner.notifyProductsError(error);
    }

    @Override
    public void onSuccess(@NonNull List<JsonBillingProduct> products) {

        // The loaded SKUs go into a hash set so each requested id is a single lookup; for example,
        // requested a and b with only a loaded gives missed [b].
        final Set<String> loaded = new HashSet<>();
        for (JsonBillingProduct product : products) {
            loaded.add(product.getSku());
        }

        final List<String> missedItems = new LinkedList<>();
        // The raw set is cast to MRGSPair<String, String> elements; any other element type would
        // throw ClassCastException in this loop.
        for (MRGSPair<String, String> item : (Set<MRGSPair<String, String>>) this.requested) {
            if (!loaded.contains(item.first)) {
                missedItems.add(item.first);
            }
        }

        this.owner.notifyProductsLoaded(products, missedItems);
    }
}
