/*
 * Pairs an optional weak reference with an optional strongly held Loadable; requestLoad fills
 * exactly one, and AdapterRefs prefers the strong one.
 */
package applovin.adapter;

import com.drabenex.caldedex.core.domain.mediation.adapters.Loadable;

import java.lang.ref.WeakReference;

public final class WeakAdapterRef {

    public final WeakReference adapterRef;
    public final Object loadable;

    public WeakAdapterRef(WeakReference adapterRef, Loadable loadable) {
        this.adapterRef = adapterRef;
        this.loadable = loadable;
    }
}
