/*
 * Concrete billing client that pairs a BillingApiClient for network calls with a PurchaseUpdates
 * built from the context and listener. Product queries go straight to the API client, and connect
 * and disconnect register and unregister PurchaseUpdates. A purchase is launched by packing the
 * purchase parameters into a Bundle and trying a Custom Tab first. It falls back to the in-app
 * MyGamesBillingActivity WebView when no supported browser is found or the Custom Tab launcher
 * sends back any result.
 */
package games.my.mrgs.billing.internal.mygames;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.internal.BillingResultCallback;
import games.my.mrgs.billing.internal.PurchaseParams;
import games.my.mrgs.billing.internal.QueryCallback;
import games.my.mrgs.billing.internal.QueryParams;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGSKtKt;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class BillingClientImpl extends BillingClient2 {

    @NonNull
    private final BillingApiClient api;
    @NonNull
    private final PurchaseUpdates purchaseUpdates;

    /**
     * Each client owns its own BillingApiClient, and so its own thread pool and main-thread
     * handler.
     */
    BillingClientImpl(@NonNull Context context, @NonNull RestClient restClient, @NonNull MRGSHost host, @NonNull BillingResultCallback listener) {
        this.api = new BillingApiClient(restClient, host);
        this.purchaseUpdates = new PurchaseUpdates(context, listener);
    }

    @Override
    public void disconnect() {
        // After this, connect must be called again to register purchaseUpdates.
        purchaseUpdates.unregister();
    }

    @Override
    public void connect() {
        purchaseUpdates.register();
    }

    @Override
    public void launchPurchase(@NonNull Activity activity, @NonNull PurchaseParams request) {
        // The 18 entries put below match this initial capacity. EXTRA_WEB_VIEW starts at 0 for the
        // browser paths, and launchWebView overwrites it.
        Bundle data = new Bundle(18);
        data.putString(MyGamesBillingActivity.EXTRA_PRODUCT_ID, request.getProduct().getProductId());
        data.putString(MyGamesBillingActivity.EXTRA_MARKET_URL, request.getProduct().getMarketUrl());
        data.putString(MyGamesBillingActivity.EXTRA_APP_ID, request.getAppId());
        data.putString(MyGamesBillingActivity.EXTRA_USER_ID, request.getUserId());
        data.putString(MyGamesBillingActivity.EXTRA_DEVELOPER_PAYLOAD, request.getDeveloperPayload());
        data.putString(MyGamesBillingActivity.EXTRA_MYGAMES_AUTH_TOKEN, request.getMyGamesAuthToken());
        data.putString(MyGamesBillingActivity.EXTRA_DEVICE_ID, request.getDeviceId());
        data.putString(MyGamesBillingActivity.EXTRA_COUNTRY, request.getCountry());
        data.putString(MyGamesBillingActivity.EXTRA_LANGUAGE, request.getLanguage());
        data.putString(MyGamesBillingActivity.EXTRA_APP_VERSION_NAME, request.getAppVersionName());
        data.putString(MyGamesBillingActivity.EXTRA_APP_VERSION_CODE, request.getAppVersionCode());
        data.putString(MyGamesBillingActivity.EXTRA_APP_STORE_TITLE_KEY, request.getAppStoreTitleKey());
        data.putString(MyGamesBillingActivity.EXTRA_APP_APPSFLYER_ID, request.getAppsFlyerId());
        data.putString(MyGamesBillingActivity.EXTRA_PROMO_CODE, request.getPromoCode());
        data.putString(MyGamesBillingActivity.EXTRA_STORE_COUNTRY_CODE, request.getStoreCountryCode());
        data.putString(MyGamesBillingActivity.EXTRA_MARKET_PURCHASE_TOKEN, request.getMarketPurchaseToken());
        data.putInt(MyGamesBillingActivity.EXTRA_WEB_VIEW, 0);
        data.putString(MyGamesBillingActivity.EXTRA_REDIRECT_URI, PurchaseResultMapper.redirectUri());
        // Browser-only mode passes the literal "browser_only" in place of a package name. Any
        // result sent back to the receiver, whatever its code, counts as a failed launch and falls
        // back to the WebView.
        if (request.isBrowserOnly()) {
            CustomTabActivity.launch(activity, "browser_only", data, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    MRGSLog.d("MyGamesBilling couldn't launch browser");
                    launchWebView(activity, data);
                }
            });
        } else {
            // Otherwise a browser package that supports Custom Tabs is looked up; if none is
            // found, the WebView is opened directly without trying a tab.
            String browserPackage = MRGSKtKt.getCustomTabBrowserPackage(activity);
            if (MRGSStringUtils.isEmpty(browserPackage)) {
                MRGSLog.d("MyGamesBilling couldn't launch custom tab, cause: couldn't find supported browser");
                launchWebView(activity, data);
                return;
            }
            MRGSLog.d("MyGamesBilling launch custom tab");
            // The receiver runs on the main looper. As in the browser-only branch, receiving any
            // result means the tab could not be opened.
            CustomTabActivity.launch(activity, browserPackage, data, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    MRGSLog.d("MyGamesBilling couldn't launch custom tab");
                    launchWebView(activity, data);
                }
            });
        }
    }

    /**
     * Mutates the same Bundle that was handed to the Custom Tab launcher. EXTRA_WEB_VIEW and
     * EXTRA_REDIRECT_URI both become the int 1, the latter replacing the redirect URI string,
     * before the activity starts with this Bundle.
     */
    private void launchWebView(@NonNull Activity activity, @NonNull Bundle data) {
        data.putInt(MyGamesBillingActivity.EXTRA_WEB_VIEW, 1);
        data.putInt(MyGamesBillingActivity.EXTRA_REDIRECT_URI, 1);
        MRGSLog.d("MyGamesBilling launch webview");
        MyGamesBillingActivity.launch(activity, data);
    }

    @Override
    public void queryProducts(@NonNull QueryParams params, @NonNull QueryCallback callback) {
        api.queryProducts(params, callback);
    }
}
