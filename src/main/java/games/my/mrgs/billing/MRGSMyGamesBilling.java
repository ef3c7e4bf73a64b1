package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * Public entry point for this billing. The shared instance is always a DelegatingBilling, which
 * forwards to whatever base the billing module installs.
 */
abstract public class MRGSMyGamesBilling extends MRGSBilling {

    static final String TAG = MRGSMyGamesBilling.class.getSimpleName();

    /**
     * Shared instance of {@link MRGSMyGamesBilling}. Thread safe.
     */
    @NonNull
    public static MRGSMyGamesBilling getInstance() {
        // Double-checked locking. The fast path is one volatile read, and the lock is taken only
        // while the instance is still null.
        final MRGSMyGamesBilling currentValue = instance; // Instance variable is volatile
        return currentValue != null ? currentValue : getInstanceSynchronized();
    }
    /**
     * Billing substitution value that makes the module install this billing as the production
     * base.
     */
    public static final String BILLING_MY_GAMES = "my-games";

    @NonNull
    private static MRGSMyGamesBilling getInstanceSynchronized() {
        MRGSMyGamesBilling localInstance;
        // Re-read under the lock so that racing threads create only one instance.
        synchronized (MRGSMyGamesBilling.class) {
            localInstance = instance;
            if (localInstance == null) {
                localInstance = new DelegatingBilling();
                instance = localInstance;
            }
        }
        return localInstance;
    }

    /**
     * Available shared instance.<br>
     * Available after call {@link #getInstance()}
     */
    private static volatile MRGSMyGamesBilling instance;

    //internal stuff START
    /**
     * @hide
     */
    public abstract void setBrowserModeEnabled(boolean desired);
    //internal stuff END


    /**
     * @param callback completion handler
     */
    @Deprecated
    abstract public void isAvailableInCurrentRegion(@NonNull final BiConsumer<Boolean, MRGSError> callback);

    /**
     * Request the current availability of billing.
     *
     * @param callback The handler that will continue to process the actions.
     */
    abstract public void requestRegionAvailability(@NonNull BiConsumer<MRGSMyGamesBillingRequestRegionResult, MRGSError> callback);

    /**
     * Request the current availability of billing. Filters can be passed for narrow results.
     *
     * @param filters  The region filters to be applied to the current session.
     * @param callback The handler that will continue to process the actions.
     */
    abstract public void requestRegionAvailability(@Nullable final MRGSMyGamesBillingRequestRegionParams filters, @NonNull final BiConsumer<MRGSMyGamesBillingRequestRegionResult, MRGSError> callback);
}
