// Stand-in for Play Games Services' leaderboard: its definition (a test's).
package com.google.android.gms.games.leaderboard;

public class Leaderboard {
    public static final int SCORE_ORDER_SMALLER_IS_BETTER = 0;
    public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;

    private final String leaderboardId;
    private final String displayName;
    private final int scoreOrder;

    public Leaderboard(String leaderboardId, String displayName, int scoreOrder) {
        this.leaderboardId = leaderboardId;
        this.displayName = displayName;
        this.scoreOrder = scoreOrder;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getScoreOrder() {
        return scoreOrder;
    }

    /** A copy that stays readable once its buffer is released. */
    public Leaderboard freeze() {
        return new Leaderboard(leaderboardId, displayName, scoreOrder);
    }
}
