/*
 * Callbacks that the SDK core calls on a tracking module: new user ids, metric events, purchases
 * and forwarded broadcasts.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

/**
 * What a mobile-tracking module hears from the SDK: user ids, metrics, purchases and broadcasts.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MobTrackingBridge {

    void onNewUserId(@Nullable String userId);

    void onNewMetricEvent(int index, int type, int value, int amount);

    void onNewMetricEvent(String purchaseTransaction, int index, int type, int value);

    void onNewMetricPurchase(@NonNull String purchaseTransaction, @NonNull String price, @NonNull String currency);

    void onBroadcastReceiverResult(Context context, Intent intent);

    /**
     * Purchases come as plain Objects, so an implementation must cast them to the type it expects.
     */
    void onPurchaseUpdated(int responseCode, List<Object> purchases);
}
