package games.my.mrgs;

import androidx.annotation.Nullable;

/**
 * Where the device's IP address is.
 */
public interface MRGSGeoIpInfo {

    @Nullable
    String getCity();

    @Nullable
    String getCountry();

    @Nullable
    String getRegion();
}
