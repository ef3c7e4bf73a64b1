// Stand-in for Play Games Services' achievement buffer: the game's achievements.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * release is empty here; the library's buffer frees its data.
 */
public class AchievementBuffer {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void release() {
    }
}
