/*
 * Records integration status of the Google Play Games module for diagnostic output: whether
 * settings were supplied and whether initialization finished. Both are mutable fields set through
 * setParams and initialized and read when the report strings are built. getIntegrationResult
 * summarizes the two flags, while getSettingsInfo shows the parameters themselves.
 */
package games.my.mrgs.authentication.google.play.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.google.play.MRGSGooglePlayGamesParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GooglePlayGamesDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGSAuthenticationGooglePlay";

    private boolean isGooglePlayInitialized;

    @Nullable
    private MRGSGooglePlayGamesParams googleGamesParams;

    private GooglePlayGamesDiagnostic() {
    }

    @NonNull
    @Override
    public String getIntegrationResult() {
        // isEnabled mirrors hasSettings, meaning params are non-null. For example, params set
        // without a call to initialized() prints isEnabled true and isInitialized false.
        return TAG + "{" +
                "\n\tisEnabled: " + hasSettings() +
                "\n\tisInitialized: " + isGooglePlayInitialized +
                "\n" +
                "}";
    }

    @NonNull
    @Override
    public String getSettingsInfo() {
        if (googleGamesParams != null) {
            return googleGamesParams.toString();
        }
        // Fallback text used when no parameters were ever set or they were cleared with null.
        return TAG + "{ empty }";
    }

    @Override
    public boolean hasSettings() {
        return googleGamesParams != null;
    }

    /**
     * One-way flag: nothing in this class resets it to false.
     */
    public void initialized() {
        isGooglePlayInitialized = true;
    }

    /**
     * Passing null clears the settings, which turns hasSettings and the isEnabled line back to
     * false.
     */
    public void setParams(@Nullable MRGSGooglePlayGamesParams gpgParams) {
        googleGamesParams = gpgParams;
    }


}
