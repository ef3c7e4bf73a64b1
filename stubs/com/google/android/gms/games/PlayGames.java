// Stand-in for Google Play Games Services v2's entry point (Play Games is not served, and its
// servers can't be reached): it hands out clients over one in-memory game, in which the player
// that a test sets is signed in, with the achievements and leaderboards a test defines, the
// scores, saved games and game events the app gives.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayGames {
    static volatile Player player;
    static volatile boolean signedIn;
    static final Map<String, Achievement> achievements = new ConcurrentHashMap<>();
    static final Map<String, Leaderboard> leaderboards = new ConcurrentHashMap<>();
    /** Per leaderboard, each player's best score. */
    static final Map<String, Map<String, Long>> scores = new ConcurrentHashMap<>();
    /** The saved games by unique name, as last committed. */
    static final Map<String, com.google.android.gms.games.snapshot.Snapshot> snapshots = new ConcurrentHashMap<>();
    static final List<PlayerGameEvent> events = Collections.synchronizedList(new ArrayList<>());
    static final List<PlayerGameEvent> uploadedEvents = Collections.synchronizedList(new ArrayList<>());

    private PlayGames() {
    }

    /** The test's call: the player that the device's Play Games account signs in (null: none). */
    public static void setPlayer(Player signedInPlayer) {
        player = signedInPlayer;
        signedIn = false;
    }

    /** The test's call: an achievement defined for the game (in the Play Console). */
    public static void addAchievement(Achievement achievement) {
        achievements.put(achievement.getAchievementId(), achievement);
    }

    /** The test's call: a leaderboard defined for the game. */
    public static void addLeaderboard(Leaderboard leaderboard) {
        leaderboards.put(leaderboard.getLeaderboardId(), leaderboard);
    }

    /** The game events that were uploaded. */
    public static List<PlayerGameEvent> uploadedEvents() {
        synchronized (uploadedEvents) {
            return new ArrayList<>(uploadedEvents);
        }
    }

    static <T> Task<T> signedInOr(T result) {
        return signedIn ? Tasks.forResult(result)
                : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient();
    }
}
