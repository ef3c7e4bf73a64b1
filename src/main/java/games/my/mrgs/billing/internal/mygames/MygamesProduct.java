/*
 * Parses the purchase-data JSON that PurchaseResultMapper writes and PurchaseUpdates receives. It
 * reads the product id, order id and developer payload under that class's key names.
 */
package games.my.mrgs.billing.internal.mygames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product bought (or not) in the web checkout: the purchase data the checkout hands back.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MygamesProduct {
    @NonNull
    private final JSONObject json;

    private MygamesProduct(@NonNull JSONObject json) {
        this.json = json;
    }

    @Nullable
    public static MygamesProduct fromPurchaseData(@Nullable String purchaseData) {
        // Missing or non-JSON data yields null rather than an exception, so the caller simply gets
        // no product.
        if (purchaseData == null) {
            return null;
        }
        try {
            return new MygamesProduct(new JSONObject(purchaseData));
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    public String getProductId() {
        return json.optString(PurchaseResultMapper.PRODUCT_ID);
    }

    @NonNull
    public String getOrderId() {
        // Absent keys read as empty strings. A page-closed result, for instance, carries no order
        // id, so this returns "".
        return json.optString(PurchaseResultMapper.ORDER_ID);
    }

    @NonNull
    public String getDeveloperPayload() {
        return json.optString(PurchaseResultMapper.DEVELOPER_PAYLOAD);
    }

    @NonNull
    public String getOriginalJson() {
        return json.toString();
    }
}
