/*
 * Presents one Play Games leaderboard entry as an MRGS score. Rank, raw score and their display
 * strings are read from the wrapped LeaderboardScore on each call. The leaderboard id, player and
 * social id are given by the creator and stored unchanged.
 */
package games.my.mrgs.authentication.google.play.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesScore implements MRGSScore {

    /**
     * The id is supplied separately and is not read from the score, so the creator must pass the
     * id of the board the score was loaded from.
     */
    private final String leaderBoardId;
    private final LeaderboardScore score;

    @NonNull
    private final MRGSUser player;
    @NonNull
    private final String socialId;

    GoogleGamesScore(@NonNull String leaderboardId,
                     @NonNull LeaderboardScore score,
                     @NonNull MRGSUser player,
                     @NonNull String socId) {
        this.leaderBoardId = leaderboardId;
        this.score = score;
        this.player = player;
        this.socialId = socId;
    }

    @NonNull
    @Override
    public String getDisplayRank() {
        return score.getDisplayRank();
    }

    @NonNull
    @Override
    public String getDisplayScore() {
        return score.getDisplayScore();
    }

    @NonNull
    @Override
    public String getLeaderboardId() {
        return leaderBoardId;
    }

    @NonNull
    @Override
    public MRGSUser getPlayer() {
        return player;
    }

    @Override
    public long getRank() {
        // Numeric rank and raw score come straight from Play Games, alongside the localized
        // strings returned by getDisplayRank and getDisplayScore.
        return score.getRank();
    }

    @Override
    public long getRawScore() {
        return score.getRawScore();
    }

    @NonNull
    @Override
    public String getSocialId() {
        return socialId;
    }

}
