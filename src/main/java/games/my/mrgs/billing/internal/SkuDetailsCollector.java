/*
 * Fetches product details through z1.g_2.c and turns each returned JSON object into a
 * FacebookProduct, using the product types given at construction. collect stores the callback and
 * then starts the request. A Facebook error goes to onFailed; otherwise onSuccess receives the
 * parsed list, which may be empty or contain only some of the requested products.
 */
package games.my.mrgs.billing.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.MRGSBillingError;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class SkuDetailsCollector implements Collector<List<FacebookProduct>> {

    @NonNull private final List<FacebookProduct> products;
    @NonNull private final Context context;
    /**
     * Maps each requested SKU to its product type. Because the map is keyed by SKU, a repeated SKU
     * keeps the last type given.
     */
    @NonNull private final Map<String, String> productTypes = new TreeMap<>();
    private Collector.ResultCallback<List<FacebookProduct>> callback;

    public SkuDetailsCollector(@NonNull Context context, @NonNull Set<? extends MRGSPair<String, String>> identifiers) {
        this.context = context;
        products = new ArrayList<>(identifiers.size());
        for (final MRGSPair<String, String> identifier : identifiers) {
            productTypes.put(identifier.first, identifier.second);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void deliverSuccess(@Nullable JSONArray array) {
        if (array != null) {
            parseProducts(array);
        }
        // A null array still produces onSuccess with an empty list rather than a failure.
        callback.onSuccess(products);
    }

    @Override
    public void collect(@NonNull Collector.ResultCallback<List<FacebookProduct>> callback) {
        this.callback = callback;
        requestSkuDetails();
    }

    void requestSkuDetails() {
        z1.g_2.c(context, this::onResponse);
    }

    private void onResponse(GraphResponse response) {
        final FacebookRequestError error = response.getError();
        if (error != null) {
            deliverError(error);
        } else {
            deliverSuccess(response.getJSONArray());
        }
    }

    private void parseProducts(@NonNull JSONArray array) {
        final int length = array.length();
        // Each entry is parsed on its own: an entry that throws is logged and skipped, and the
        // others are still delivered. For example, three entries where the second has a SKU
        // missing from productTypes yield a list of two products.
        for (int i=0; i < length; i++) {
            try {
                final JSONObject json = array.getJSONObject(i);
                final String id = json.optString("productID");
                if (MRGSStringUtils.isEmpty(id)) {
                    throw new IllegalStateException("Product id cannot be null or empty.");
                }
                // Products not requested at construction have no type here, so the check below
                // drops them.
                final String type = productTypes.get(id);
                if (MRGSStringUtils.isEmpty(type)) {
                    throw new IllegalStateException("Product type cannot be null or empty.");
                }
                final FacebookProduct product = new FacebookProduct(json, type);
                products.add(product);
            } catch (Throwable e) {
                MRGSLog.d("MRGSBillingCollector error parse skuDetails: " + e);
            }
        }
    }

    private void deliverError(FacebookRequestError error) {
        MRGSLog.d("MRGSBillingCollector error loading skuDetails." + " Response message: " + error);
        // Converts the Facebook error with the same MRGSBillingError.facebook mapping that
        // FacebookCloudBillingLibrary uses.
        callback.onFailed(MRGSBillingError.facebook(error.b(), error.c()));
    }
}
