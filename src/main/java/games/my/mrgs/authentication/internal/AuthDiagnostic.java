/*
 * Gathers the state of the MyGames part of authentication for integration diagnostics. setParams
 * records whether MyGames is configured, myGamesInitialized marks start-up, and
 * onIntegrationResult records whether the server judged the client id valid. The DiagnosticInfo
 * overrides turn that state into a report string, recommendation text and settings text.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.internal.integration.DiagnosticInfo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AuthDiagnostic extends DiagnosticInfo {

    static final String J_MY_GAMES_CLIENT_ID_INVALID = "invalid_mygames_client_id";

    private final static String TAG = "MRGSAuthentication";

    /**
     * Three states: null while no usable result has arrived, true for a valid id, false for an
     * invalid one.
     */
    private Boolean isMyGamesClientIdValid;
    private boolean isMyGamesInitialized;
    @Nullable
    private MRGSMyGamesAuthParams myGamesParams;

    private AuthDiagnostic() {
    }

    /**
     * The outer isEnabled is always true, while the nested one reflects only whether params were
     * set; an unknown validity prints as "unknown".
     */
    @NonNull
    @Override
    public String getIntegrationResult() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\n\t\t").append("isEnabled: ").append(myGamesParams != null);
        builder.append("\n\t\t").append("isInitialized: ").append(isMyGamesInitialized);
        builder.append("\n\t\t").append("isMyGamesClientIdValid: ")
                .append(isMyGamesClientIdValid == null ? "unknown" : isMyGamesClientIdValid);
        builder.append("\n\t}");

        StringBuilder result = new StringBuilder();
        result.append(TAG).append("{").append("\n");
        result.append("\t").append("isEnabled: ").append(true).append("\n");
        result.append("\t").append("MRGSMyGames: ").append(builder.toString()).append("\n");
        result.append("}");
        return result.toString();
    }

    @NonNull
    @Override
    public String getRecommendations() {
        StringBuilder recommendations = new StringBuilder();
        // The null check must come first because the second branch unboxes the Boolean; with no
        // params set, or with a valid id, the result is an empty string.
        if (myGamesParams != null && isMyGamesClientIdValid == null) {
            // An error occurred during the validation
            recommendations.append("MRGSMyGames: Couldn't validate client id. Make sure you have a stable internet connection and try aging.").append("\n");
        } else if (myGamesParams != null && !isMyGamesClientIdValid) {
            recommendations.append("MyGames client id is incorrect. Please get valid one at mrgs.my.games in app setting view in integrations section.").append("\n");
        }

        return recommendations.toString();
    }

    @NonNull
    @Override
    public String getSettingsInfo() {
        StringBuilder info = new StringBuilder();
        if (myGamesParams != null) {
            info.append(myGamesParams.toString());
        }

        return info.toString();
    }

    @Override
    public boolean hasSettings() {
        return myGamesParams != null;
    }

    public void myGamesInitialized() {
        this.isMyGamesInitialized = true;
    }

    void onIntegrationResult(@NonNull MRGSMap result) {
        // The value may arrive as a Boolean, where false means valid, or as an Integer, where 0 means
        // valid. Any other type or a missing key leaves the previous state unchanged.
        Object value = result.get(J_MY_GAMES_CLIENT_ID_INVALID, null);
        if (value instanceof Boolean) {
            isMyGamesClientIdValid = !((Boolean) value);
        } else if (value instanceof Integer) {
            // The second lookup returns the same Integer already found, so its default 0 is not
            // used here; any non-zero number, e.g. 1, marks the id invalid.
            int valid = (int) result.get(J_MY_GAMES_CLIENT_ID_INVALID, 0);
            isMyGamesClientIdValid = valid == 0;
        }
    }

    public void setParams(@Nullable MRGSMyGamesAuthParams params) {
        myGamesParams = params;
    }
}
