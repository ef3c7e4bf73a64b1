/*
 * Receives a purchase outcome as a return code plus result info, which may be null.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PurchaseResultCallback {

    void onPurchaseResult(int ret, @Nullable PurchaseResultInfo result);
}
