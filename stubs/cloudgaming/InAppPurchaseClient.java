// Stand-in for Facebook cloud gaming's in-app purchase client, which needs the cloud player. It
// sells the products a test puts in it (addProduct, the store's product JSON) and answers a
// purchase as cancelled by the user, unless a test's own call (payNextPurchase) set the next
// purchase of that product as paid; the services' server stand-in is told of it
// (ServicesBackend.paid). Paid purchases are owned until consumed. It answers at once
// on the caller's thread.
package cloudgaming;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class InAppPurchaseClient {
    /** The cloud player's code for a purchase the user cancelled. */
    public static final int USER_CANCELED = 2581004;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final List<JSONObject> products = new ArrayList<>();
    private static final List<JSONObject> purchases = new ArrayList<>();
    private static final Set<String> paid = new HashSet<>();

    private InAppPurchaseClient() {
    }

    /** A test's call: the store sells this product (productID, title, price, priceCurrencyCode). */
    public static synchronized void addProduct(JSONObject product) {
        products.add(product);
    }

    /** A test's call: the user pays for the next purchase of this product. */
    public static synchronized void payNextPurchase(String productId) {
        paid.add(productId);
    }

    /** The purchases not consumed yet. */
    public static synchronized JSONArray ownedPurchases() {
        return new JSONArray(purchases);
    }

    public static void onReady(Context context, Callback callback) {
        callback.onCompleted(new GraphResponse(new JSONObject(), null, null));
    }

    public static void loadProducts(Context context, Callback callback) {
        JSONArray list;
        synchronized (InAppPurchaseClient.class) {
            list = new JSONArray(products);
        }
        callback.onCompleted(new GraphResponse(null, list, null));
    }

    public static void getPurchases(Context context, Callback callback) {
        callback.onCompleted(new GraphResponse(null, ownedPurchases(), null));
    }

    public static void purchase(Context context, String productId, String developerPayload, Callback callback) {
        boolean pays;
        synchronized (InAppPurchaseClient.class) {
            pays = paid.remove(productId);
        }
        if (!pays) {
            callback.onCompleted(new GraphResponse(null, null, new FacebookRequestError(USER_CANCELED, "User canceled the purchase")));
            return;
        }
        JSONObject purchase;
        try {
            String token = UUID.randomUUID().toString();
            purchase = new JSONObject().put("paymentID", "fb-" + System.nanoTime()).put("productID", productId)
                    .put("purchaseTime", System.currentTimeMillis() / 1000).put("purchaseToken", token)
                    .put("signedRequest", "signed." + token).put("developerPayload", developerPayload)
                    .put("isConsumed", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (InAppPurchaseClient.class) {
            purchases.add(purchase);
            games.my.mrgs.backend.ServicesBackend.paid(purchase.optString("paymentID"));
        }
        callback.onCompleted(new GraphResponse(purchase, null, null));
    }

    public static void consumePurchase(Context context, String purchaseToken, Callback callback) {
        boolean owned;
        synchronized (InAppPurchaseClient.class) {
            owned = purchases.removeIf(p -> purchaseToken.equals(p.optString("purchaseToken")));
        }
        callback.onCompleted(owned ? new GraphResponse(new JSONObject(), null, null)
                : new GraphResponse(null, null, new FacebookRequestError(1, "Unknown purchase token")));
    }
}
