// Stand-in for the AppsFlyer attribution client (its SDK and servers are not here): it keeps and
// logs what the app gives it (the dev key, start, events, customer user id, consent, ad revenue,
// purchases to validate) and the app's conversion and deep-link listeners, which get nothing, as no
// attribution server answers. The install's AppsFlyer id is made on first use and kept in the app's
// preferences. It validates no purchase as paid unless a test's own call (setPurchasesValid) says so.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.deeplink.DeepLinkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** An event as it was logged. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + values;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final List<AFPurchaseDetails> validations = new ArrayList<>();
    private volatile String devKey;
    private volatile boolean started;
    private volatile boolean waitForCustomerUserId;
    private volatile boolean purchasesValid;
    private volatile AppsFlyerConsent consent;
    private volatile boolean tcfDataCollection;
    private volatile String currencyCode;
    private volatile String uninstallToken;
    private volatile Map<String, Object> additionalData = new HashMap<>();
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile DeepLinkListener deepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-stand-in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init with dev key " + devKey);
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
        started = true;
    }

    /**
     * Only logged: nothing is sent, so, unlike the AppsFlyer client's setting, the host changes no
     * server.
     */
    public void setHost(String prefix, String host) {
        Log.i(TAG, "host " + prefix + host);
    }

    public void anonymizeUser(boolean anonymize) {
        Log.i(TAG, "anonymize user " + anonymize);
    }

    /**
     * Ignored here, as are the log level and OAID collection below, which the AppsFlyer client
     * applies.
     */
    public void setDebugLog(boolean debug) {
    }

    public void setLogLevel(AFLogger.LogLevel level) {
    }

    public void setCollectOaid(boolean collect) {
    }

    public void setAppInviteOneLink(String oneLinkId) {
        Log.i(TAG, "app invite OneLink " + oneLinkId);
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "customer user id " + id);
        AppsFlyerProperties.getInstance().set("AppUserId", id);
    }

    /**
     * Only stored: start doesn't wait here for the customer user id, as the client's does.
     */
    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        setCustomerUserId(id);
        waitForCustomerUserId = false;
        Log.i(TAG, "session logged for " + id);
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void enableTCFDataCollection(boolean enable) {
        Log.i(TAG, "TCF data collection " + enable);
        tcfDataCollection = enable;
    }

    public void setConsentData(AppsFlyerConsent consent) {
        Log.i(TAG, "consent " + consent);
        this.consent = consent;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setAdditionalData(Map<String, Object> data) {
        additionalData = new HashMap<>(data);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "uninstall token " + token);
        uninstallToken = token;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.i(TAG, "event " + name + " " + values);
        synchronized (events) {
            events.add(new Event(name, values == null ? new HashMap<>() : new HashMap<>(values)));
        }
    }

    /**
     * Recorded as an af_ad_revenue event. The extra parameters are copied first, so the four
     * revenue keys replace any of the same name.
     */
    public void logAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
        Map<String, Object> values = additionalParameters == null ? new HashMap<>() : new HashMap<>(additionalParameters);
        values.put("af_revenue", data.getRevenue());
        values.put("af_currency", data.getCurrencyIso4217Code());
        values.put("monetization_network", data.getMonetizationNetwork());
        values.put("mediation_network", data.getMediationNetwork());
        logEvent(null, "af_ad_revenue", values);
    }

    /** Records the purchase and answers whether it is valid: not, unless a test said so. */
    public void validateAndLogInAppPurchase(AFPurchaseDetails details, Map<String, String> additionalParameters,
                                            AppsFlyerInAppPurchaseValidationCallback callback) {
        // The callback runs on the caller's thread before this returns and never reports an error,
        // whereas the client answers after its servers check the purchase.
        Log.i(TAG, "validate " + details + " " + additionalParameters);
        synchronized (validations) {
            validations.add(details);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("productId", details.getProductId());
        result.put("result", purchasesValid);
        callback.onInAppPurchaseValidationFinished(result);
    }

    /** A test's own call: whether the purchases to validate count as paid. */
    public void setPurchasesValid(boolean valid) {
        purchasesValid = valid;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isStarted() {
        return started;
    }

    public AppsFlyerConsent getConsentData() {
        return consent;
    }

    public boolean isTCFDataCollectionEnabled() {
        return tcfDataCollection;
    }

    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public List<AFPurchaseDetails> validations() {
        synchronized (validations) {
            return new ArrayList<>(validations);
        }
    }
}
