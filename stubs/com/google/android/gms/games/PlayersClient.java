// Stand-in for Play Games Services v2's players client: the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return PlayGames.signedInOr(PlayGames.player);
    }

    public Task<AnnotatedData<Player>> getCurrentPlayer(boolean forceReload) {
        return PlayGames.signedInOr(new AnnotatedData<>(PlayGames.player));
    }
}
