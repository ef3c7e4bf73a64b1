// Stand-in for ironSource Ads' bidding banner size (com.unity3d.ironsourceads.AdSize), in dp.
package com.unity3d.ironsourceads;

/**
 * Offers only three fixed sizes in dp: 320x50, 728x90 and 300x250.
 */
public final class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize banner() {
        return new AdSize(320, 50);
    }

    public static AdSize leaderboard() {
        return new AdSize(728, 90);
    }

    public static AdSize mediumRectangle() {
        return new AdSize(300, 250);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
