/*
 * The analytics module over one AppsFlyerImpl, to which most calls are handed on. Each store's
 * purchase data is turned into a single call, sendPurchase(productId, transactionId, currency,
 * quantity, revenue), and test purchases always send revenue 0. Trials and subscriptions become
 * AppsFlyer's af_start_trial and af_subscribe events, with the currency set just before each one
 * is sent. init must return true before AppsFlyer is set up; with no AppsFlyer settings it stays
 * off.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.analytics.internal.events.AppsFlyerEvent;
import games.my.mrgs.analytics.internal.events.SubscriptionEvent;
import games.my.mrgs.analytics.internal.events.TrialEvent;
import games.my.mrgs.internal.MapUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics module over AppsFlyer: starts it with the module's settings, and turns the purchases
 * that the services' server checked into AppsFlyer's purchase, trial and subscription events.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AnalyticsImpl extends MRGSAnalytics {

    /**
     * Created with this object, so getAppsFlyer returns the same instance before and after init.
     */
    private final AppsFlyerImpl appsFlyer = new AppsFlyerImpl();

    /** False, and AppsFlyer stays off, when the module has no AppsFlyer settings. */
    boolean init(@NonNull Context context, @NonNull MRGServiceParams params, @Nullable MRGSAppsFlyerParams afParams) {
        // With no settings, AppsFlyerImpl.init is never called. Later calls still go to that
        // object even though it was never set up.
        if (afParams == null) {
            MRGSLog.d("MRGSAnalytics is disabled: no AppsFlyer params");
            return false;
        }
        // The user-anonymization switch comes from the SDK's start parameters, not from the
        // AppsFlyer settings.
        appsFlyer.init(context, afParams, params.isUserAnonymizationEnabled());
        return true;
    }

    @NonNull
    @Override
    public MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }

    @Override
    public void sendEvent(@NonNull String eventName, @Nullable Map<String, ?> params) {
        appsFlyer.sendEvent(eventName, params);
    }

    void start(@NonNull Activity activity) {
        appsFlyer.start(activity);
    }

    void trackTotalSession() {
        appsFlyer.trackTotalSession();
    }

    void trackPurchase(@Nullable String productId, @Nullable String transactionId, @NonNull String currency,
                       int quantity, @Nullable Double revenue) {
        // String.valueOf turns a null id into the text "null", and a null revenue is sent as 0.
        appsFlyer.sendPurchase(String.valueOf(productId), String.valueOf(transactionId), currency, quantity,
                revenue != null ? revenue : 0d);
    }

    /** A Google purchase: the product's details and the purchase, as Google Play gives them. */
    void trackPurchase(@NonNull String skuDetails, @NonNull String purchaseData, int quantity,
                       double discountPrice, boolean isTestPurchase) {
        try {
            JSONObject product = new JSONObject(skuDetails);
            JSONObject purchase = new JSONObject(purchaseData);
            // A positive discount price wins. Otherwise the price is read from micros, for example
            // 1990000 gives 1.99. A missing micros key gives 0.
            double price = discountPrice > 0 ? discountPrice : product.optLong("price_amount_micros") / 1_000_000d;
            // A test purchase is still reported, but with revenue 0.
            appsFlyer.sendPurchase(product.optString("productId"), purchase.optString("orderId"),
                    product.optString("price_currency_code"), quantity, isTestPurchase ? 0d : price);
        } catch (JSONException e) {
            // Details that can't be parsed are only logged, and no event is sent.
            MRGSLog.error("MRGSAnalytics couldn't read the Google purchase, cause: ", e);
        }
    }

    void trackSamsungPurchase(@NonNull MRGSMap item, boolean isTestPurchase) {
        // Samsung and Huawei items share the same map layout, so both use trackStorePurchase.
        trackStorePurchase(item, isTestPurchase);
    }

    void trackHuaweiPurchase(@NonNull MRGSMap item, boolean isTestPurchase) {
        trackStorePurchase(item, isTestPurchase);
    }

    /** The store's product as its billing sends it (price in micros, or its discount price). */
    private void trackStorePurchase(@NonNull MRGSMap item, boolean isTestPurchase) {
        // The value must be a Number or the cast throws ClassCastException. A missing key counts
        // as 0.
        double discountPrice = ((Number) item.get("discount_price", 0d)).doubleValue();
        double price = discountPrice > 0 ? discountPrice
                : Long.parseLong(String.valueOf(item.get("price_amount_micros", 0L))) / 1_000_000d;
        // The quantity is always 1 and the currency defaults to USD.
        appsFlyer.sendPurchase(String.valueOf(item.get("productId")), String.valueOf(item.get("transaction_id")),
                String.valueOf(item.get("price_currency_code", "USD")), 1, isTestPurchase ? 0d : price);
    }

    /** An Amazon product, at the amount that the server paid out in dollars. */
    void trackAmazonPurchase(@NonNull MRGSMap product) {
        // The amount is sent as it is, in USD; a missing key sends 0.
        Number amount = MapUtils.get(product, "price_amount", 0);
        appsFlyer.sendPurchase(String.valueOf(product.get("productIdentifier")), String.valueOf(product.get("transaction_id")),
                "USD", 1, amount.doubleValue());
    }

    void trackTrial(@NonNull TrialEvent event) {
        sendPaymentEvent("af_start_trial", event.getCurrencyCode(), event);
    }

    void trackSubscription(@NonNull SubscriptionEvent event) {
        sendPaymentEvent("af_subscribe", event.getCurrencyCode(), event);
    }

    /**
     * Shared by trials and subscriptions; the currency comes from the event.
     */
    private void sendPaymentEvent(@NonNull String eventName, @NonNull String currency, @NonNull AppsFlyerEvent event) {
        // The currency is set on the AppsFlyerLib singleton before the event is sent. The setting
        // is global, so it also stays in effect for later AppsFlyer events.
        AppsFlyerLib.getInstance().setCurrencyCode(currency);
        appsFlyer.sendEvent(eventName, event.toMap());
    }
}
