/*
 * Wraps a Play Games Leaderboard as an MRGS leaderboard. It passes through the id and display name
 * and derives the sort direction from the score order.
 */
package games.my.mrgs.authentication.google.play.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.leaderboard.Leaderboard;

import games.my.mrgs.authentication.MRGSLeaderBoards;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesLeaderBoard implements MRGSLeaderBoards.MRGSLeaderboard {

    private final Leaderboard leaderboard;

    public GoogleGamesLeaderBoard(
            Leaderboard leaderboard) {
        this.leaderboard = leaderboard;
    }

    @NonNull
    @Override
    public String getLeaderboardId() {
        return leaderboard.getLeaderboardId();
    }

    @NonNull
    @Override
    public String getName() {
        return leaderboard.getDisplayName();
    }

    @Override
    public boolean isAscending() {
        // Only a score order of exactly 1 makes this true. Any other value reports the board as
        // not ascending.
        return leaderboard.getScoreOrder() == 1;
    }
}
