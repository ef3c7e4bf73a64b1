/*
 * IAP result listener that keeps the OneStoreBilling instance passed to its constructor in a final
 * field.
 */
package games.my.mrgs.billing;

import com.gaa.sdk.iap.IapResultListener;

public final class IapResultAdapter implements IapResultListener {
    public final OneStoreBilling callback;

    public IapResultAdapter(final OneStoreBilling callback) {
        this.callback = callback;
    }
}
