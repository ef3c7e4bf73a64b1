// Stand-in for Play Games Services v2's sign-in client: signs in the player a test set
// (PlayGames.setPlayer), and gives a new one-time server auth code for each request.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.signedIn = PlayGames.player != null;
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return PlayGames.signedInOr("4/" + serverClientId + "-" + UUID.randomUUID());
    }
}
