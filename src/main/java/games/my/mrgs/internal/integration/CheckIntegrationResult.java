/*
 * Turns an integration-check response map into typed fields. Two integer flags become booleans,
 * and two strings fall back to empty when absent. The map itself is kept unchanged for callers
 * that need the raw response.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CheckIntegrationResult {

    static final String BUNDLE_ID_KEY = "bundle_id";
    static final String INVALID_PLATFORM_KEY = "ivalid_platform";
    static final String EMPTY_PAYMENTS_SECRET_KEY = "empty_payments_secret";
    static final String INVALID_PAYMENTS_SETTINGS_KEY = "invalid_payments_settings";
    /**
     * A flag counts as set whenever its value differs from 0, so 1 and -1 both give true.
     */
    private static final int FALSE_DEFAULT = 0;

    private final boolean isInvalidPlatform;

    private final boolean isEmptyPaymentsSecret;

    @NonNull
    private final String invalidPaymentsSettings;

    private final String applicationId;

    private final MRGSMap originalResponse;

    CheckIntegrationResult(@NonNull MRGSMap mrgsMap) {
        // An absent key yields the default 0, and so false; a value stored under the key that is
        // not an Integer fails the cast with ClassCastException.
        this.isInvalidPlatform = (Integer) mrgsMap.get(INVALID_PLATFORM_KEY, FALSE_DEFAULT) != FALSE_DEFAULT;
        this.isEmptyPaymentsSecret = (Integer) mrgsMap.get(EMPTY_PAYMENTS_SECRET_KEY, FALSE_DEFAULT) != FALSE_DEFAULT;
        // Absent keys give an empty string rather than null; a non-String value here fails the
        // cast with ClassCastException.
        this.invalidPaymentsSettings = (String) mrgsMap.get(INVALID_PAYMENTS_SETTINGS_KEY, "");
        this.applicationId = (String) mrgsMap.get(BUNDLE_ID_KEY, "");
        // Stored by reference, so getOriginalResponse returns this same map object.
        this.originalResponse = mrgsMap;
    }

    @NonNull
    public static CheckIntegrationResult fromMap(@NonNull MRGSMap mrgsMap) {
        return new CheckIntegrationResult(mrgsMap);
    }

    @NonNull
    public String getApplicationId() {
        return applicationId;
    }

    @NonNull
    public String getInvalidPaymentsSettings() {
        return invalidPaymentsSettings;
    }

    @NonNull
    public MRGSMap getOriginalResponse() {
        return originalResponse;
    }

    public boolean isEmptyPaymentsSecret() {
        return isEmptyPaymentsSecret;
    }

    public boolean isInvalidPlatform() {
        return isInvalidPlatform;
    }
}
