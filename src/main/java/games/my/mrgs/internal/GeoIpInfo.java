/*
 * Immutable holder for a geo-IP lookup result. The constructor parses a JSON object string and
 * keeps its country, region and city fields, the getters return them, and copy builds a new
 * instance with the same three values.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.utils.MRGSJson;

import org.json.JSONException;
import org.json.JSONObject;

final class GeoIpInfo implements MRGSGeoIpInfo {
    private static final String J_COUNTRY = "country";
    private static final String J_REGION = "region";
    private static final String J_CITY = "city";

    private final String country;
    private final String region;
    private final String city;

    @NonNull
    @Override
    public String getCity() {
        return city;
    }

    @NonNull
    @Override
    public String getCountry() {
        return country;
    }

    @NonNull
    @Override
    public String getRegion() {
        return region;
    }

    /**
     * Throws JSONException if the text is not a JSON object, so the caller must handle a malformed
     * response as a failure.
     */
    GeoIpInfo(@NonNull final String json) throws JSONException {
        final JSONObject root = new JSONObject(json);
        country = MRGSJson.optString(root, J_COUNTRY);
        region = MRGSJson.optString(root, J_REGION);
        city = MRGSJson.optString(root, J_CITY);
    }

    @Override
    @NonNull
    public String toString() {
        return "MRGSGeoIpInfo{" +
                "country='" + country + '\'' +
                ", region='" + region + '\'' +
                ", city='" + city + '\'' +
                '}';
    }

    @VisibleForTesting
    GeoIpInfo(@NonNull final GeoIpInfo geoIpInfo) {
        this.country = geoIpInfo.country;
        this.region = geoIpInfo.region;
        this.city = geoIpInfo.city;
    }

    /**
     * Returns a separate object holding the same strings; the fetcher hands this to queued
     * callbacks instead of its cached instance.
     */
    @NonNull
    MRGSGeoIpInfo copy() {
        return new GeoIpInfo(this);
    }
}
