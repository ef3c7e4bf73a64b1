// Stand-in for Play Games Services v2's leaderboards client, over the in-memory game's
// leaderboards (PlayGames.addLeaderboard) and the best score each player submitted; time spans
// and collections are one.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LeaderboardsClient {
    /** A page of a leaderboard's scores. */
    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
        }
    }

    public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload) {
        List<Leaderboard> list = new ArrayList<>(PlayGames.leaderboards.values());
        list.sort(Comparator.comparing(Leaderboard::getLeaderboardId));
        return PlayGames.signedInOr(new AnnotatedData<>(new LeaderboardBuffer(list)));
    }

    public void submitScore(String leaderboardId, long score) {
        Leaderboard leaderboard = PlayGames.leaderboards.get(leaderboardId);
        if (!PlayGames.signedIn || leaderboard == null) return;
        boolean larger = leaderboard.getScoreOrder() == Leaderboard.SCORE_ORDER_LARGER_IS_BETTER;
        PlayGames.scores.computeIfAbsent(leaderboardId, id -> new ConcurrentHashMap<>())
                .merge(PlayGames.player.getPlayerId(), score, (a, b) -> larger ? Math.max(a, b) : Math.min(a, b));
    }

    /** The leaderboard's scores, best first, ranked from 1. */
    private List<LeaderboardScore> ranked(String leaderboardId) {
        Leaderboard leaderboard = PlayGames.leaderboards.get(leaderboardId);
        List<Long> values = new ArrayList<>(PlayGames.scores.getOrDefault(leaderboardId, Map.of()).values());
        values.sort(leaderboard != null && leaderboard.getScoreOrder() == Leaderboard.SCORE_ORDER_LARGER_IS_BETTER
                ? Comparator.reverseOrder() : Comparator.naturalOrder());
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) ranked.add(new LeaderboardScore(i + 1, values.get(i)));
        return ranked;
    }

    private Task<AnnotatedData<LeaderboardScores>> page(String leaderboardId, int maxResults) {
        if (!PlayGames.leaderboards.containsKey(leaderboardId)) {
            return Tasks.forException(new IllegalArgumentException("unknown leaderboard " + leaderboardId));
        }
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        List<LeaderboardScore> page = ranked.subList(0, Math.min(maxResults, ranked.size()));
        return PlayGames.signedInOr(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(leaderboardId, page))));
    }

    /**
     * Span and collection are ignored, while the real client filters by time span and by public or
     * friends collection; maxResults, which the real client takes only from 1 to 25, is not
     * checked here.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        return page(leaderboardId, maxResults);
    }

    /**
     * The real client returns the page around the current player's rank; this gives the same top
     * page as loadTopScores.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
        return page(leaderboardId, maxResults);
    }

    /**
     * The real client fetches the page after or before the buffer; this ignores pageDirection and
     * gives the first page again.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
        return page(buffer.getLeaderboardId(), maxResults);
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        Long mine = PlayGames.player == null ? null
                : PlayGames.scores.getOrDefault(leaderboardId, Map.of()).get(PlayGames.player.getPlayerId());
        LeaderboardScore score = null;
        for (LeaderboardScore ranked : ranked(leaderboardId)) {
            if (mine != null && ranked.getRawScore() == mine) {
                score = ranked;
                break;
            }
        }
        return PlayGames.signedInOr(new AnnotatedData<>(score));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.signedInOr(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.signedInOr(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }
}
