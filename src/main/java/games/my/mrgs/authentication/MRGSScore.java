/*
 * Gives both a display string and a raw number for the rank and for the score.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/**
 * A player's score on a leaderboard.
 */
public interface MRGSScore {

    @NonNull String getDisplayRank();

    @NonNull String getDisplayScore();

    @NonNull String getLeaderboardId();

    @NonNull MRGSUser getPlayer();

    long getRank();

    long getRawScore();

    @NonNull String getSocialId();
}
