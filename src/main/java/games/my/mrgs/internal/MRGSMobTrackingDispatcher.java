/*
 * Static entry points that forward user id, metric, purchase, broadcast and billing-update events
 * to the MobTrackingBridge obtained from the service implementation. Every method fetches the
 * bridge afresh on each call and silently drops the event when the lookup returns null. Callers
 * therefore need no check for whether mob tracking is present. Arguments are passed to the bridge
 * unchanged and in the same order.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGService;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGSMobTrackingDispatcher {

    public static void dispatchUserId(@Nullable String userId) {
        MobTrackingBridge mobTrackingBridge = getMobTrackingBridge();
        if (mobTrackingBridge != null) {
            mobTrackingBridge.onNewUserId(userId);
        }
    }

    /**
     * This overload carries no purchase transaction; the one below adds a transaction id in front
     * and leaves out amount.
     */
    public static void dispatchMetricEvent(int index, int type, int value, int amount) {
        MobTrackingBridge mobTrackingBridge = getMobTrackingBridge();
        if (mobTrackingBridge != null) {
            mobTrackingBridge.onNewMetricEvent(index, type, value, amount);
        }
    }

    public static void dispatchMetricEvent(String purchaseTransaction, int index, int type, int value) {
        MobTrackingBridge mobTrackingBridge = getMobTrackingBridge();
        if (mobTrackingBridge != null) {
            mobTrackingBridge.onNewMetricEvent(purchaseTransaction, index, type, value);
        }
    }

    public static void dispatchPurchase(@NonNull String purchaseTransaction, @NonNull String price, @NonNull String currency) {
        MobTrackingBridge mobTrackingBridge = getMobTrackingBridge();
        if (mobTrackingBridge != null) {
            mobTrackingBridge.onNewMetricPurchase(purchaseTransaction, price, currency);
        }
    }

    public static void dispatchBroadcastReceiverResult(Context context, Intent intent) {
        MobTrackingBridge mobTrackingBridge = getMobTrackingBridge();
        if (mobTrackingBridge != null) {
            mobTrackingBridge.onBroadcastReceiverResult(context, intent);
        }
    }

    /**
     * The purchases list is passed through untyped, so the bridge must know the element type its
     * billing source produces.
     */
    public static void dispatchPurchaseUpdated(int responseCode, List<Object> purchases) {
        MobTrackingBridge mobTrackingBridge = getMobTrackingBridge();
        if (mobTrackingBridge != null) {
            mobTrackingBridge.onPurchaseUpdated(responseCode, purchases);
        }
    }

    @Nullable
    public static MobTrackingBridge getMobTrackingBridge() {
        MRGService mrgs = MRGService.getInstance();
        // The cast requires MRGService.getInstance to return an MRGServiceImpl; any other
        // implementation throws ClassCastException, which reaches every dispatch method.
        MRGServiceImpl impl = (MRGServiceImpl)mrgs;
        return impl.getMobTrackingBridge();
    }

}
