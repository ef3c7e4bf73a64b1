package games.my.mrgs.billing.internal.huawei;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.huawei.hms.support.api.client.Status;

/**
 * A purchase's status, handed to HuaweiBillingProxyActivity to open its payment screen.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class StatusFix {
    @NonNull
    final Status status;

    public StatusFix(@NonNull Status status) {
        this.status = status;
    }
}
