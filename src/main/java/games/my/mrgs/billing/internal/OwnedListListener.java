/*
 * Hands the library's owned-products answer, both its error and its list, straight to
 * BillingCallback.onGetOwnedProducts. It keeps no state other than that callback.
 */
package games.my.mrgs.billing.internal;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

public final class OwnedListListener implements OnGetOwnedListListener {

    public final BillingCallback callback;

    public OwnedListListener(BillingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedList) {
        callback.onGetOwnedProducts(errorVo, ownedList);
    }
}
