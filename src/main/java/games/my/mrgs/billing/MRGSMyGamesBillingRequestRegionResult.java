package games.my.mrgs.billing;

import androidx.annotation.NonNull;

/**
 * Whether the SDK's web checkout is available in the user's region, and what decided it.
 */
public interface MRGSMyGamesBillingRequestRegionResult {
    enum AvailabilityDecision {
        STORE,
        CUSTOM_STORE,
        GEO_IP
    }

    boolean isAvailable();

    @NonNull
    String getCountryCode();

    @NonNull
    AvailabilityDecision getAvailabilityDecision();
}
