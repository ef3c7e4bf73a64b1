/*
 * Declares the leaderboard queries and actions of a games network, together with their result
 * callbacks. Five operations come in two overloads, one taking an MRGSLeaderboard and one its id
 * string: getCurrentPlayerScore, getPlayerCenteredScores, getTopScores, show and submitScore.
 * Every callback except the list callback passes the leaderboard id along with its error.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

import java.util.List;

/**
 * Leaderboard operations; each reports through its callback.
 */
public interface MRGSLeaderBoards {

    /**
     * The type that getList yields and that the object overloads accept.
     */
    interface MRGSLeaderboard {

        @NonNull String getLeaderboardId();

        @NonNull String getName();

        boolean isAscending();
    }

    interface MRGSLeaderboardListCallback {

        void onSuccess(@NonNull List<MRGSLeaderboard> leaderboards);

        void onError(@NonNull MRGSError error);
    }

    /**
     * Delivers the single MRGSScore of getCurrentPlayerScore.
     */
    interface MRGSGetScoreCallback {

        void onSuccess(@NonNull MRGSScore score);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    /**
     * Used by getMoreScores, getPlayerCenteredScores and getTopScores.
     */
    interface MRGSGetScoreListCallback {

        void onSuccess(@NonNull List<MRGSScore> scores);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    /**
     * Used by both show overloads and showAll; onSuccess carries no value.
     */
    interface MRGSShowLeaderboardCallback {

        void onSuccess();

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    interface MRGSSubmitScoreCallback {

        /**
         * Echoes the leaderboard id and the score that were submitted, so one callback can tell
         * several submissions apart.
         */
        void onSuccess(@NonNull String leaderboardId, long score);

        void onError(@NonNull String leaderboardId, @NonNull MRGSError error);
    }

    void getList(boolean forceReload, @NonNull MRGSLeaderboardListCallback callback);

    void getCurrentPlayerScore(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, @NonNull MRGSGetScoreCallback callback);

    void getCurrentPlayerScore(@NonNull String leaderboardId, int timeSpan, int collection, @NonNull MRGSGetScoreCallback callback);

    void getMoreScores(@NonNull String leaderboardId, int maxResult, int pageDirection, @NonNull MRGSGetScoreListCallback callback);

    void getPlayerCenteredScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResult, boolean forceReload, @NonNull MRGSGetScoreListCallback callback);

    void getPlayerCenteredScores(@NonNull String leaderboardId, int timeSpan, int collection, int maxResult, boolean forceReload, @NonNull MRGSGetScoreListCallback callback);

    void getTopScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResult, boolean forceReload, @NonNull MRGSGetScoreListCallback callback);

    void getTopScores(@NonNull String leaderboardId, int timeSpan, int collection, int maxResult, boolean forceReload, @NonNull MRGSGetScoreListCallback callback);

    void show(@NonNull MRGSLeaderboard leaderboard, @NonNull MRGSShowLeaderboardCallback callback);

    void show(@NonNull String leaderboardId, @NonNull MRGSShowLeaderboardCallback callback);

    void showAll(@NonNull MRGSShowLeaderboardCallback callback);

    void submitScore(@NonNull MRGSLeaderboard leaderboard, long score, @NonNull MRGSSubmitScoreCallback callback);

    void submitScore(@NonNull String leaderboardId, long score, @NonNull MRGSSubmitScoreCallback callback);
}
