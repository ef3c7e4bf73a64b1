/*
 * Public filter object for region availability requests that exposes only a store country code.
 * Callers get a builder from builder(), which returns the internal MyGamesRegionParams builder.
 * They set the code, which may be null, and then call build.
 */
package games.my.mrgs.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.billing.internal.MyGamesRegionParams;

public abstract class MRGSMyGamesBillingRequestRegionParams {

    @NonNull
    public static Builder builder() {
        return new MyGamesRegionParams.RegionParamsBuilder();
    }

    public abstract String getStoreCountryCode();

    public static abstract class Builder {

        /**
         * @param storeCountryCode Filter by the country affiliated with the store.
         */
        public abstract Builder setStoreCountryCode(@Nullable String storeCountryCode);

        @NonNull
        public abstract MRGSMyGamesBillingRequestRegionParams build();
    }
}
