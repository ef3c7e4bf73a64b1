/*
 * Holds the client id for the Google Play Games module. init validates the id before construction,
 * and copy produces an equal, independent instance. The class has no setters, so the id is fixed
 * once built.
 */
package games.my.mrgs.authentication.google.play;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.internal.utils.Preconditions;

public class MRGSGooglePlayGamesParams implements MRGSModuleParams {

    @NonNull
    private final String clientId;

    /**
     * Skips the non-empty check done by init, so tests can pass any id.
     */
    @VisibleForTesting
    MRGSGooglePlayGamesParams(@NonNull final String clientId) {
        this.clientId = clientId;
    }

    @NonNull
    public static MRGSGooglePlayGamesParams init(@NonNull final String clientId) {
        Preconditions.checkStringNotEmpty(clientId, "GooglePlayGames clientId cannot be null or empty");
        return new MRGSGooglePlayGamesParams(clientId);
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSGooglePlayGamesParams{" +
                "clientId='" + clientId + '\'' +
                '}';
    }

    /**
     * Delegates to the copy constructor, which carries the single field across.
     */
    @NonNull
    @Override
    public MRGSGooglePlayGamesParams copy() {
        return new MRGSGooglePlayGamesParams(this);
    }

    @VisibleForTesting
    MRGSGooglePlayGamesParams(@NonNull final MRGSGooglePlayGamesParams params) {
        clientId = params.clientId;
    }
}
