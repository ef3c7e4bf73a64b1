package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

/**
 * A games network's achievements and leaderboards.
 */
public interface MRGSGames {

    @NonNull MRGSAchievements getAchievements();

    @NonNull MRGSLeaderBoards getLeaderBoards();
}
