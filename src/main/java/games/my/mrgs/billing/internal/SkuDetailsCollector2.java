/*
 * Loads the store catalog through FacebookSdkBilling and turns the entries for requested products
 * into JsonBillingProduct objects. The constructor maps each requested id to its type. Collect
 * stores the callback and requests the catalog, and onSkuResponse either reports the SDK error
 * through onFailed or parses the returned array and delivers the list through onSuccess. Entries
 * that can't be parsed or weren't requested are logged and skipped rather than failing the whole
 * query.
 */
package games.my.mrgs.billing.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.facebook.FacebookRequestError;
import com.facebook.b0_2;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;

import inapp.FacebookSdkBilling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class SkuDetailsCollector2 implements Collector<List<JsonBillingProduct>> {

    private final Context context;

    private final List<JsonBillingProduct> skuDetails;

    /**
     * Maps each requested product id to its type; for a duplicated id, the pair iterated last sets
     * the type.
     */
    private final Map<String, String> productTypes = new TreeMap<>();

    /**
     * Set by collect and used by both response handlers, so collect must run before any response
     * is handled.
     */
    private Collector.ResultCallback<List<JsonBillingProduct>> callback;

    public SkuDetailsCollector2(@NonNull Context context, @NonNull Set<? extends MRGSPair<String, String>> productTypes) {
        this.context = context;
        this.skuDetails = new ArrayList<>(productTypes.size());

        for (MRGSPair<String, String> item : productTypes) {
            this.productTypes.put(item.first, item.second);
        }

    }

    private void onSkuDetailsLoaded(@Nullable JSONArray skuDetails) {
        // A null array skips parsing but still reports success with the current list.
        if (skuDetails != null) {
            this.parseSkuDetails(skuDetails);
        }

        this.callback.onSuccess(this.skuDetails);
    }

    @Override
    public void collect(@NonNull Collector.ResultCallback<List<JsonBillingProduct>> callback) {
        this.callback = callback;
        this.requestSkuDetails();
    }

    void requestSkuDetails() {
        FacebookSdkBilling.getCatalog(context, this::onSkuResponse);
    }

    private void onSkuResponse(b0_2 response) {
        if (response.b() != null) {
            this.reportSkuError(response.b());
        } else {
            this.onSkuDetailsLoaded(response.c());
        }
    }

    private void parseSkuDetails(@NonNull JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            // Each entry is parsed in its own try, so one bad entry is logged and skipped while
            // the rest still load. For example, with id "a" requested and catalog ids "a" and "b",
            // "b" has no type and is dropped, leaving one product.
            try {
                JSONObject details = array.getJSONObject(i);
                String skuId = details.optString("productID");
                if (MRGSStringUtils.isEmpty(skuId)) {
                    throw new IllegalStateException("Product id cannot be null or empty.");
                }
                String type = this.productTypes.get(skuId);
                if (MRGSStringUtils.isEmpty(type)) {
                    throw new IllegalStateException("Product type cannot be null or empty.");
                }
                JsonBillingProduct product = new JsonBillingProduct(details, type);
                this.skuDetails.add(product);
            } catch (Throwable th) {
                MRGSLog.d("MRGSBillingCollector error parse skuDetails: " + th);
            }
        }
    }

    private void reportSkuError(FacebookRequestError error) {
        MRGSLog.d("MRGSBillingCollector error loading skuDetails. Response message: " + error);
        this.callback.onFailed(MRGSBillingError.facebook(error.b(), error.c()));
    }

}
