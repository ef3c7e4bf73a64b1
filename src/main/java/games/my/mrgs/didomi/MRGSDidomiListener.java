package games.my.mrgs.didomi;

import androidx.annotation.NonNull;

/**
 * Hears that the user's consent is known (given now or before), or that Didomi's initialization
 * was skipped.
 */
public interface MRGSDidomiListener {
    void onReceiveConsentStatus();

    void onInitializationSkipped(@NonNull MRGSDidomi.InitializationSkipReason reason);
}
