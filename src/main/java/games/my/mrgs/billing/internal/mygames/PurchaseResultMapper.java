package games.my.mrgs.billing.internal.mygames;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the web checkout's results (the page's callback JSON, or the return link turned into it)
 * and writes the purchase data that goes back to the caller.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class PurchaseResultMapper {
    static final String PRODUCT_ID = "productId";
    static final String ORDER_ID = "orderId";
    static final String DEVELOPER_PAYLOAD = "developerPayload";
    private static final String STATUS = "status";
    private static final String DETAIL = "detail";

    private PurchaseResultMapper() {
    }

    /** The link the checkout page returns to, which CustomTabActivity receives. */
    @NonNull
    public static String redirectUri() {
        return "mygmsbilling-" + MRGService.getAppContext().getPackageName() + "://purchase";
    }

    /**
     * successfulPurchase is 0, cancelledPayment 1, failedPurchase 5; anything unreadable is 6.
     */
    @NonNull
    public static MygamesProductRequest parseResult(@Nullable String result) {
        if (result == null) {
            return MygamesProductRequest.builder().code(6).message("No result").build();
        }
        try {
            JSONObject json = new JSONObject(result);
            String detail = json.optString(DETAIL);
            switch (json.optString(STATUS)) {
                case "successfulPurchase":
                    return MygamesProductRequest.builder().code(0).message("OK").build();
                case "cancelledPayment":
                    return MygamesProductRequest.builder().code(1).message(detail.isEmpty() ? "Payment cancelled" : detail).build();
                case "failedPurchase":
                    return MygamesProductRequest.builder().code(5).message(detail.isEmpty() ? "Payment failed" : detail).build();
                default:
                    return MygamesProductRequest.builder().code(6).message("Unknown status: " + result).build();
            }
        } catch (JSONException e) {
            return MygamesProductRequest.builder().code(6).message("Unreadable result: " + result).build();
        }
    }

    @NonNull
    public static MygamesProductRequest purchaseOperationResult(@Nullable String result) {
        return parseResult(result);
    }

    /** The product and payload of the checkout, with no order. */
    @NonNull
    public static String purchaseDataJson(@Nullable Bundle productData) {
        return purchaseDataJson(productData, null);
    }

    /** The product and payload of the checkout, with the order id of the result, if any. */
    @NonNull
    public static String purchaseDataJson(@Nullable Bundle productData, @Nullable String result) {
        Bundle params = new Bundle();
        if (productData != null) {
            params.putString("product_id", productData.getString(MyGamesBillingActivity.EXTRA_PRODUCT_ID));
            params.putString("developer_payload", productData.getString(MyGamesBillingActivity.EXTRA_DEVELOPER_PAYLOAD));
        }
        return createPurchaseData(params, result);
    }

    @NonNull
    public static String createPurchaseData(@NonNull Bundle params, @Nullable String result) {
        try {
            JSONObject data = new JSONObject()
                    .put(PRODUCT_ID, params.getString("product_id", ""))
                    .put(DEVELOPER_PAYLOAD, params.getString("developer_payload", ""));
            if (result != null) {
                data.putOpt(ORDER_ID, new JSONObject(result).optString(ORDER_ID, null));
            }
            return data.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
