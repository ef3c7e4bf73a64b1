/*
 * Keeps a reference to the HuaweiBillingLibrary that created it, serving as that library's success
 * listener for Huawei tasks.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;

import com.huawei.hmf.tasks.OnSuccessListener;

public final class HuaweiSuccessListener implements OnSuccessListener {

    @NonNull
    public final HuaweiBillingLibrary owner;

    public HuaweiSuccessListener(@NonNull HuaweiBillingLibrary owner) {
        this.owner = owner;
    }
}
