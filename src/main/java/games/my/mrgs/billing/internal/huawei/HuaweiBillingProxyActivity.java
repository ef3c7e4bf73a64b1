/*
 * Runs an HMS IAP payment screen from its own activity. a stores the purchase's StatusFix in a
 * static slot and starts this activity, and onCreate takes that status and starts its resolution.
 * onActivityResult then parses the returned intent and passes its return code and
 * PurchaseResultInfo to the static callback before finishing. setCallback has to run before a is
 * called, or the result is dropped.
 */
package games.my.mrgs.billing.internal.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import games.my.mrgs.billing.internal.PurchaseResultCallback;

/**
 * Opens Huawei's payment screen for a purchase and hands its result to the billing that asked.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HuaweiBillingProxyActivity extends Activity {
    /**
     * Tags the payment request so that onActivityResult can tell its result apart from others.
     */
    private static final int PAYMENT_REQUEST = 4001;
    @Nullable
    private static StatusFix pendingStatus;
    @Nullable
    private static PurchaseResultCallback callback;

    /** The billing that hears the payments' results. */
    public static void setCallback(@Nullable PurchaseResultCallback purchaseResultCallback) {
        callback = purchaseResultCallback;
    }

    /** Starts the payment of the purchase whose status is given. */
    public static void a(Activity activity, StatusFix status) {
        pendingStatus = status;
        activity.startActivity(new Intent(activity, HuaweiBillingProxyActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusFix status = pendingStatus;
        // The status is taken only once, so a later onCreate with nothing pending closes the
        // activity at once.
        pendingStatus = null;
        if (status == null) {
            finish();
            return;
        }
        status.status.startResolutionForResult(this, PAYMENT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REQUEST) {
            PurchaseResultInfo result = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            if (callback != null) {
                callback.onPurchaseResult(result.getReturnCode(), result);
            }
            finish();
        }
    }
}
