// Stand-in for Play Games Services' achievement: its definition (a test's) and the player's progress.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String achievementId;
    private final String name;
    private final int totalSteps;
    private int state;
    private int currentSteps;

    /** A hidden achievement; incremental when it takes more than one step. */
    public Achievement(String achievementId, String name, int totalSteps) {
        this.achievementId = achievementId;
        this.name = name;
        this.totalSteps = totalSteps;
        this.state = STATE_HIDDEN;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return name;
    }

    public int getType() {
        return totalSteps > 1 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public Uri getUnlockedImageUri() {
        return null;
    }

    public Uri getRevealedImageUri() {
        return null;
    }

    /** Steps taken, up to the total; the last one unlocks it. */
    public synchronized void setSteps(int steps) {
        currentSteps = Math.max(currentSteps, Math.min(steps, totalSteps));
        if (currentSteps == totalSteps) {
            state = STATE_UNLOCKED;
        } else if (state == STATE_HIDDEN) {
            state = STATE_REVEALED;
        }
    }

    /** A copy that stays readable once its buffer is released. */
    public synchronized Achievement freeze() {
        Achievement copy = new Achievement(achievementId, name, totalSteps);
        copy.state = state;
        copy.currentSteps = currentSteps;
        return copy;
    }

    public synchronized void reveal() {
        if (state == STATE_HIDDEN) state = STATE_REVEALED;
    }
}
