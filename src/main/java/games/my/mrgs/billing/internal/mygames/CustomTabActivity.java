/*
 * Opens the web checkout outside the app's views and broadcasts its outcome as an in-app
 * PurchaseUpdates.ACTION intent. launch passes the product bundle, the browser package and a
 * fallback receiver. onCreate opens the URL that UrlBuilder makes from the bundle. The opened and
 * left flags, set in onCreate and onPause, let onResume tell a first resume apart from a return
 * after the checkout covered this activity.
 */
package games.my.mrgs.billing.internal.mygames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.browser.customtabs.CustomTabsIntent;

import games.my.mrgs.MRGSLog;

/**
 * Opens the checkout page in a custom tab (or the browser), and receives the return link that the
 * page opens when the payment ends: its result goes back to the caller as PURCHASES_UPDATED.
 * When no browser opens, the caller's receiver hears it and the web view takes over.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class CustomTabActivity extends Activity {
    private static final String EXTRA_BROWSER = "browser";
    private static final String EXTRA_FALLBACK = "fallback";
    /**
     * A browser package equal to this marker opens the URL with a plain ACTION_VIEW instead of a
     * custom tab.
     */
    private static final String BROWSER_ONLY = "browser_only";
    private boolean opened;
    private boolean left;

    static void launch(@NonNull Activity activity, @NonNull String browserPackage, @NonNull Bundle data,
                       @NonNull ResultReceiver fallback) {
        Intent intent = new Intent(activity, CustomTabActivity.class)
                .putExtra(MyGamesBillingActivity.EXTRA_PRODUCT_DATA, data)
                .putExtra(EXTRA_BROWSER, browserPackage)
                .putExtra(EXTRA_FALLBACK, fallback);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity was recreated after the launch, and a return link means
        // the page opened it directly. Neither case should open the checkout again, so both go
        // straight to return-link handling.
        if (savedInstanceState != null || isReturnLink(getIntent())) {
            opened = true;
            onNewIntent(getIntent());
            return;
        }
        Bundle data = getIntent().getBundleExtra(MyGamesBillingActivity.EXTRA_PRODUCT_DATA);
        String browser = getIntent().getStringExtra(EXTRA_BROWSER);
        Uri url = Uri.parse(UrlBuilder.build(data != null ? data : new Bundle()));
        try {
            if (BROWSER_ONLY.equals(browser)) {
                startActivity(new Intent(Intent.ACTION_VIEW, url));
            } else {
                CustomTabsIntent tab = new CustomTabsIntent.Builder().build();
                // Pins the tab to the given package. If no activity there can take it, the
                // ActivityNotFoundException below applies.
                tab.intent.setPackage(browser);
                tab.launchUrl(this, url);
            }
            opened = true;
        } catch (ActivityNotFoundException e) {
            MRGSLog.d("MyGamesBilling couldn't open the checkout: " + e);
            ResultReceiver fallback = getIntent().getParcelableExtra(EXTRA_FALLBACK);
            if (fallback != null) {
                // Sends code 1 with no data, and this activity then closes without broadcasting
                // any result.
                fallback.send(1, null);
            }
            finish();
        }
    }

    /** Back from the checkout with no return link: the user closed it. */
    @Override
    protected void onResume() {
        super.onResume();
        // Trace: onCreate sets opened, the first onResume sees left as false and does nothing, the
        // tab covering this activity triggers onPause and sets left, and the next resume sends the
        // close. isFinishing skips the close when onNewIntent, which runs before onResume, has
        // already finished on a return link.
        if (opened && left && !isFinishing()) {
            Intent update = new Intent(PurchaseUpdates.ACTION).setPackage(getPackageName())
                    .putExtra("response_code", 1)
                    .putExtra("response_message", "Billing page closed.")
                    .putExtra("inapp_purchase_data", PurchaseResultMapper.purchaseDataJson(
                            getIntent().getBundleExtra(MyGamesBillingActivity.EXTRA_PRODUCT_DATA)));
            sendBroadcast(update);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause after the checkout has opened counts as leaving for it.
        left = opened;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Other intents, such as the launch intent passed on from onCreate after recreation, are
        // ignored.
        if (isReturnLink(intent)) {
            MygamesProductRequest result = BillingHelper.INSTANCE.toPurchaseOperationResult(intent);
            Intent update = new Intent(PurchaseUpdates.ACTION).setPackage(getPackageName())
                    .putExtra("response_code", result.getCode())
                    .putExtra("response_message", result.getMessage())
                    .putExtra("inapp_purchase_data", BillingHelper.INSTANCE.parseDeeplinkPurchaseData(intent));
            sendBroadcast(update);
            finish();
        }
    }

    private static boolean isReturnLink(@Nullable Intent intent) {
        // Any VIEW intent with data counts; its scheme and host are not checked.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
    }
}
