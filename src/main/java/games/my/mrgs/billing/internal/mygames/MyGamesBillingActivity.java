/*
 * Shows the MyGames payment page in a WebView and turns its outcome into a single broadcast for
 * this app. onCreate reads the product Bundle from the launching intent, builds the page URL from
 * it and loads it, and the page reports back through the MRGSBilling JavaScript bridge. Codes 0
 * and 1 are stored and close the screen, and code 5 is stored without closing. A load error sends
 * code 7 and invalid params send code 6, both immediately. When the activity finishes, onDestroy
 * broadcasts the stored result, or code 1 if none came, and resultSent keeps each instance to one
 * broadcast.
 */
package games.my.mrgs.billing.internal.mygames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.billing.R;
import games.my.mrgs.internal.utils.EdgeToEdge;
import games.my.mrgs.internal.utils.SystemBarStyle;
import games.my.mrgs.utils.MRGSStringUtils;

public final class MyGamesBillingActivity extends AppCompatActivity implements MyGamesWebViewClient.WebViewCallback {

    private static final String TAG = "MyGamesBillingActivity";
    private static final String DEFAULT_TITLE = "Market | MyGames";
    /**
     * Keys for carrying the last code and purchase data across recreation.
     */
    private static final String LAST_RESPONSE_CODE_KEY = "last_response_code";
    private static final String PURCHASE_DATA_KEY = "purchase_data";

    /**
     * The whole purchase Bundle travels under this key, both in the launch intent and in saved
     * state; the other EXTRA_ keys index into that Bundle.
     */
    static final String EXTRA_PRODUCT_DATA = "product.data";
    static final String EXTRA_PRODUCT_ID = "product_id";
    static final String EXTRA_MARKET_URL = "market_url";

    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developer_payload";
    static final String EXTRA_MYGAMES_AUTH_TOKEN = "mygames_auth_token";
    static final String EXTRA_DEVICE_ID = "device_id";
    static final String EXTRA_COUNTRY = "country";
    static final String EXTRA_LANGUAGE = "language";
    static final String EXTRA_APP_VERSION_NAME = "app_version_name";
    static final String EXTRA_APP_VERSION_CODE = "app_version_code";
    static final String EXTRA_APP_STORE_TITLE_KEY = "app_store_title_key";
    static final String EXTRA_APP_APPSFLYER_ID = "app_appsflyer_id";
    static final String EXTRA_PROMO_CODE = "promo_code";
    static final String EXTRA_STORE_COUNTRY_CODE = "store_country_code";
    static final String EXTRA_WEB_VIEW = "webView";
    static final String EXTRA_REDIRECT_URI = "redirect_uri";
    static final String EXTRA_MARKET_PURCHASE_TOKEN = "market_purchase_token";

    private WebView webView;
    private Bundle productData;

    /**
     * Set once a broadcast has gone out, so onDestroy does not send a second one.
     */
    private boolean resultSent;
    private boolean responseReceived;
    /**
     * -1 means no result yet; restoring state relies on this sentinel to recompute
     * responseReceived.
     */
    private int responseCode = -1;
    private String purchaseData;

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().acceptCookie();
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new MyGamesWebViewClient(this));
        webView.setWebChromeClient(new MyGamesWebChromeClient());
        webView.addJavascriptInterface(new BillingResultListener(), "MRGSBilling");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemBarStyle style = SystemBarStyle.dark(EdgeToEdge.getDefaultDarkScrim());
        EdgeToEdge.enable(this, style, style);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrgs_activty_my_games_billing);
        this.webView = findViewById(R.id.web_view);
        // Runs before either branch below, so a recreated activity also has the clients and the
        // bridge attached.
        this.configureWebView();

        // Fresh start. A missing intent or an empty product Bundle finishes at once, and onDestroy
        // then reports code 1 because no response was recorded.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null) {
                MRGSLog.d("MyGamesBilling intent cannot be null.");
                finish();
                return;
            }

            productData = intent.getBundleExtra(EXTRA_PRODUCT_DATA);
            if (productData == null || productData.isEmpty()) {
                MRGSLog.d("MyGamesBilling extra data cannot be null or empty.");
                finish();
                return;
            }

            String url = UrlBuilder.build(productData);
            MRGSLog.d("MyGamesBilling " + url);

            webView.loadUrl(url);
        } else {
            // Recreation restores the saved state instead of reading the intent. responseReceived
            // is not saved itself, so it is recomputed from the code.
            productData = savedInstanceState.getBundle(EXTRA_PRODUCT_DATA);
            responseCode = savedInstanceState.getInt(LAST_RESPONSE_CODE_KEY);
            purchaseData = savedInstanceState.getString(PURCHASE_DATA_KEY);
            responseReceived = responseCode != -1;
        }

        // The title comes from EXTRA_APP_STORE_TITLE_KEY, falling back to DEFAULT_TITLE when the
        // Bundle or the value is missing.
        setupToolbar(resolveTitle(productData));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a finishing activity reports. A destroy for a configuration change sends nothing
        // and relies on onSaveInstanceState. Example: the page reports code 5 and the user then
        // closes the screen, so code 5 is broadcast with the stored purchase data.
        if (isFinishing()) {
            Intent intent = createResultIntent();

            if (!resultSent) {
                resultSent = true;

                if (responseReceived) {
                    intent.putExtra("response_code", responseCode);
                    intent.putExtra("inapp_purchase_data", purchaseData);
                } else {
                    // With no page result, code 1 is sent with purchase data derived from the
                    // product Bundle alone.
                    intent.putExtra("response_code", 1);
                    intent.putExtra("inapp_purchase_data", PurchaseResultMapper.purchaseDataJson(productData));
                    intent.putExtra("response_message", "Billing dialog closed.");
                }

                sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBundle(EXTRA_PRODUCT_DATA, productData);
        outState.putInt(LAST_RESPONSE_CODE_KEY, responseCode);
        outState.putString(PURCHASE_DATA_KEY, purchaseData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing from the toolbar finishes the activity, which triggers the onDestroy broadcast.
        finish();
        return true;
    }

    private void setupToolbar(@NonNull String title) {
        setTitle(title);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.mrgs_ic_close);
        }
    }

    /**
     * Wraps the data Bundle under EXTRA_PRODUCT_DATA, the key that onCreate reads back.
     */
    static void launch(@NonNull Context context, @NonNull Bundle data) {
        Intent intent = new Intent(context, MyGamesBillingActivity.class);
        intent.putExtra(EXTRA_PRODUCT_DATA, data);
        safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
    }

    @NonNull
    private String resolveTitle(@Nullable Bundle bundle) {
        String title = bundle != null ? bundle.getString(EXTRA_APP_STORE_TITLE_KEY) : null;
        return MRGSStringUtils.isEmpty(title) ? DEFAULT_TITLE : title;
    }

    @NonNull
    private Intent createResultIntent() {
        Intent intent = new Intent("games.my.mrgs.mygames.billing.PURCHASES_UPDATED");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getApplicationContext().getPackageName());
        return intent;
    }

    @Override
    public void onInvalidParams() {
        // Sends code 6 right away and marks resultSent, so the onDestroy that follows finish()
        // adds no second broadcast.
        if (!resultSent) {
            resultSent = true;
            Intent intent = createResultIntent();
            intent.putExtra("response_code", 6);
            intent.putExtra("response_message", "Invalid web params.");
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void onLoadError(int errorCode, @NonNull CharSequence description) {
        // Same pattern with code 7; the WebView error code and description go into the message.
        if (!resultSent) {
            resultSent = true;
            Intent intent = createResultIntent();
            intent.putExtra("response_code", 7);
            intent.putExtra("response_message", "WebView failed to load page, errorCode: " + errorCode + ", description: " + description);
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void openUrl(@NonNull String url) {
        // Opens the URL in an external app through ACTION_VIEW. If starting it throws, for example
        // because no app handles the intent, a dialog says no browser was found.
        try {
            MyGamesBillingActivity.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            MRGSLog.error("MRGSMyGamesBillingActivity, couldn't open browser: " + e.getMessage(), e);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mrg_billing_browser_not_found_title)
                    .setMessage(R.string.mrg_billing_browser_not_found_message)
                    .setPositiveButton(R.string.mrg_billing_browser_not_found_ok, (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    // Exposed to the billing page's JavaScript as "MRGSBilling".
    private class BillingResultListener {

        /**
         * Called by page script through the bridge, and the code is parsed from the result string.
         * Codes 0 and 1 are final and close the activity. Code 5 is recorded only when a code 0
         * has not already been stored, so it cannot overwrite a success. Any other code is
         * ignored.
         */
        @JavascriptInterface
        @SuppressWarnings({"unused"})
        public void mrgsMarketPaymentCallback(final String result) {
            MRGSLog.d("BillingResultListener#callback: " + result);
            MygamesProductRequest request = PurchaseResultMapper.parseResult(result);
            int code = request.getCode();
            if ((code == 0) || (code == 1)) {
                responseReceived = true;
                responseCode = code;
                purchaseData = PurchaseResultMapper.purchaseDataJson(productData, result);
                // Guards against calling finish again when a repeat callback arrives while the
                // activity is already closing.
                if (!isFinishing()) {
                    finish();
                }
            } else if (request.getCode() == 5 && responseCode != 0) {
                responseReceived = true;
                responseCode = 5;
                purchaseData = PurchaseResultMapper.purchaseDataJson(productData, result);
            }
        }

        /**
         * Lets page script open links outside the WebView through the activity's openUrl.
         */
        @JavascriptInterface
        @SuppressWarnings({"unused"})
        public void openUrl(final String url) {
            MRGSLog.d("BillingResultListener#openUrl: " + url);
            MyGamesBillingActivity.this.openUrl(url);
        }
    }

    /**
     * Logs the call, then starts the activity; a null intent is silently ignored.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
