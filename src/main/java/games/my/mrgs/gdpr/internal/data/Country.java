/*
 * Value type holding a country code and an optional region, either of which may be null. Equality
 * and hashing both ignore case, so equal instances always hash alike and can serve as map or set
 * keys.
 */
package games.my.mrgs.gdpr.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Country {
    private final String country;
    private final String region;

    public Country(String country, String region) {
        this.country = country;
        this.region = region;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Country country1 = (Country) o;

        // A null country equals only another null country, never an empty one.
        if (country == null ? country1.country != null : !country.equalsIgnoreCase(country1.country)) {
            return false;
        }
        return region != null ? region.equalsIgnoreCase(country1.region) : country1.region == null;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getRegion() {
        return region;
    }

    @Override
    public int hashCode() {
        // Null parts count as 0; the country hash is scaled by 31 before the region hash is added.
        int result = country != null ? caseInsensitiveHash(country) : 0;
        result = 31 * result + (region != null ? caseInsensitiveHash(region) : 0);
        return result;
    }

    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Folding each char to upper and then lower case matches how equalsIgnoreCase compares
            // chars. "DE" and "de" both hash as "de", which keeps hashCode consistent with equals.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @NonNull
    @Override
    public String toString() {
        return "Country{" +
                "country='" + country + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
