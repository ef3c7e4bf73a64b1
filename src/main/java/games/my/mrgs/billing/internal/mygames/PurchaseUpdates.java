/*
 * Listens for the in-app PURCHASES_UPDATED broadcast and turns each one into a
 * MygamesProductRequest plus at most one MygamesProduct for the BillingResultCallback. register
 * must run before a checkout starts for its result to be heard, and unregister undoes it. The
 * registered flag makes repeated calls of either harmless.
 */
package games.my.mrgs.billing.internal.mygames;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.billing.internal.BillingResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the checkout's results (the PURCHASES_UPDATED broadcast of MyGamesBillingActivity and
 * CustomTabActivity) and hands them to the billing.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class PurchaseUpdates extends BroadcastReceiver {
    static final String ACTION = "games.my.mrgs.mygames.billing.PURCHASES_UPDATED";

    @NonNull
    private final Context context;
    @NonNull
    private final BillingResultCallback listener;
    private boolean registered;

    PurchaseUpdates(@NonNull Context context, @NonNull BillingResultCallback listener) {
        // The application context keeps the registration from being tied to one activity's
        // lifetime.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    void register() {
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter(ACTION);
            // From TIRAMISU on, the not-exported flag keeps other apps from delivering this action
            // to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }
    }

    void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("response_message");
        MygamesProductRequest request = MygamesProductRequest.builder()
                .code(intent.getIntExtra("response_code", 6))
                .message(message != null ? message : "")
                .build();
        List<MygamesProduct> products = new ArrayList<>();
        MygamesProduct product = MygamesProduct.fromPurchaseData(intent.getStringExtra("inapp_purchase_data"));
        // Unreadable or missing purchase data leaves the list empty rather than failing.
        if (product != null) {
            products.add(product);
        }
        listener.onResult(request, products);
    }
}
