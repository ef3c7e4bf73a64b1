/*
 * Supplies the list of login credentials as maps. The list has one entry when the MY.GAMES
 * instance reports a login and holds a non-null access token, and is empty otherwise. Each entry
 * maps "network" to "mygames" and "token" to the token string.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.mygames.MRGSMyGames;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.internal.functions.Provider;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class CredentialsProvider implements Provider<List<MRGSMap>> {

    private static final String J_NETWORK = "network";
    private static final String J_TOKEN = "token";

    private static final String NETWORK_MY_GAMES = "mygames";
    private static final String NETWORK_FB = "fb";

    /**
     * The constructor is private, so instances can only be created from within this class.
     */
    private CredentialsProvider() {
    }

    @NonNull
    @Override
    public List<MRGSMap> get() {
        List<MRGSMap> facebook = new ArrayList<>(1);
        MRGSAuthentication auth = MRGSMyGames.getInstance();
        if (auth.isLoggedIn()) {
            // The cast relies on MRGSMyGames.getInstance() returning a MyGamesWrapper. Another
            // implementation would throw ClassCastException here.
            MyGamesWrapper myGames = (MyGamesWrapper) auth;
            applyCredentials(facebook, myGames.getAccessToken());
        }
        return facebook;
    }

    /**
     * A null token adds nothing, which keeps the list empty rather than holding an entry without a
     * token.
     */
    private void applyCredentials(@NonNull List<MRGSMap> facebook, @Nullable MRGSAccessToken accessToken) {
        if (accessToken != null) {
            MRGSMap credential = new MRGSMap();
            credential.put(J_NETWORK, NETWORK_MY_GAMES);
            credential.put(J_TOKEN, accessToken.getAccessToken());
            facebook.add(credential);
        }
    }
}
