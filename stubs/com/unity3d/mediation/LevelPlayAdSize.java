// Stand-in for Unity LevelPlay's banner sizes, in dp; the adaptive one is as wide as the screen (or the width given).
package com.unity3d.mediation;

import android.content.Context;

public final class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50);
    public static final LevelPlayAdSize LEADERBOARD = new LevelPlayAdSize(728, 90);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250);

    private final int width;
    private final int height;

    private LevelPlayAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static LevelPlayAdSize createAdaptiveAdSize(Context context) {
        return createAdaptiveAdSize(context, context.getResources().getConfiguration().screenWidthDp);
    }

    /** The height grows with the width, a banner's (50) up to a leaderboard's (90). */
    public static LevelPlayAdSize createAdaptiveAdSize(Context context, int width) {
        return new LevelPlayAdSize(width, width >= 728 ? 90 : 50);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
