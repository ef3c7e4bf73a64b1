/*
 * Relays expiration events to a listener and keeps the latest one while no listener is set. For
 * example, onExpired(A) with no listener stores A; setListener(L) then calls L.onExpired(A) and
 * clears it.
 */
package applovin.adapter;

import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationInfo;
import com.drabenex.caldedex.core.domain.fullscreen.listeners.AdapterExpirationListener;

public final class ExpirationDispatcher implements AdapterExpirationListener {
    public AdapterExpirationListener listener;
    public AdapterExpirationInfo pendingInfo;

    public final void setListener(AdapterExpirationListener listener) {
        AdapterExpirationInfo pending = this.pendingInfo;
        // Passing null delivers nothing and keeps the pending info for a later listener.
        if (pending != null && listener != null) {
            listener.onExpired(pending);
            this.pendingInfo = null;
        }
        this.listener = listener;
    }

    @Override
    public final void onExpired(AdapterExpirationInfo info) {
        info.getClass();
        AdapterExpirationListener listener = this.listener;
        if (listener == null) {
            // A second event that arrives before a listener replaces the first, so at most one
            // pending event is delivered.
            this.pendingInfo = info;
            return;
        }
        listener.onExpired(info);
    }
}
