package games.my.mrgs.internal.advertising;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * A module that hears of the ads the game loads and opens.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGSAdvertisingProvider {

    void onAdLoaded(double adPrice, @NonNull String adUnitId, @NonNull String adFormat);

    void onAdOpen(@NonNull String placement);
}
