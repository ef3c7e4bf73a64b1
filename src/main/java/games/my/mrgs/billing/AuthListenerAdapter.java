/*
 * Auth listener that keeps the OneStoreBilling instance passed to its constructor in a final
 * field.
 */
package games.my.mrgs.billing;

import com.gaa.sdk.auth.OnAuthListener;

public final class AuthListenerAdapter implements OnAuthListener {
    public final OneStoreBilling callback;

    public AuthListenerAdapter(final OneStoreBilling callback) {
        this.callback = callback;
    }
}
