/*
 * Resolves a listener's adapter, preferring the strongly held loadable over the weak reference. If
 * neither yields one, it logs a lazy warning naming the undelivered event and returns null, and
 * callers then drop the event.
 */
package applovin.adapter;

import com.drabenex.caldedex.core.utils.logging.CaldeDexLogger;

import java.lang.ref.Reference;

public abstract class AdapterRefs {
    public static Object getAdapter(WeakAdapterRef ref, String tag, String info) {
        Object path = ref.loadable;
        if (path == null) {
            Reference adapterRef = ref.adapterRef;
            if (adapterRef != null) {
                path = adapterRef.get();
            } else {
                path = null;
            }
        }

        if (path == null) {
            CaldeDexLogger.INSTANCE.warning_brL6HTI(tag, () -> "Could not deliver " + info + ". Adapter reference is gone (garbage collected).");
        }

        return path;
    }
}
