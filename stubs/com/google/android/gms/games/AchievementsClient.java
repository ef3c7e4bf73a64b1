// Stand-in for Play Games Services v2's achievements client, over the in-memory game's
// achievements (PlayGames.addAchievement); an unknown id or a signed-out player fails.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AchievementsClient {
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> list = new ArrayList<>(PlayGames.achievements.values());
        list.sort(Comparator.comparing(Achievement::getAchievementId));
        return PlayGames.signedInOr(new AnnotatedData<>(new AchievementBuffer(list)));
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.signedInOr(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    private Achievement find(String id) {
        return PlayGames.signedIn ? PlayGames.achievements.get(id) : null;
    }

    public void increment(String id, int numSteps) {
        Achievement achievement = find(id);
        if (achievement != null) achievement.setSteps(achievement.getCurrentSteps() + numSteps);
    }

    public Task<Void> revealImmediate(String id) {
        Achievement achievement = find(id);
        if (achievement == null) return Tasks.forException(new IllegalArgumentException("unknown achievement " + id));
        achievement.reveal();
        return Tasks.forResult(null);
    }

    /**
     * The real client sets the steps to at least numSteps, so it never lowers them; here the value
     * goes straight to Achievement.setSteps, whatever the current steps are.
     */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        Achievement achievement = find(id);
        if (achievement == null) return Tasks.forException(new IllegalArgumentException("unknown achievement " + id));
        achievement.setSteps(numSteps);
        return Tasks.forResult(achievement.getState() == Achievement.STATE_UNLOCKED);
    }

    public void unlock(String id) {
        Achievement achievement = find(id);
        if (achievement != null) achievement.setSteps(achievement.getTotalSteps());
    }
}
