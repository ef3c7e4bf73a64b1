/*
 * Adapts a Play Games Achievement to the MRGS achievement interface. The id, name, description and
 * state are read from the wrapped object on each call, and the image URIs are turned into strings.
 * Step counts are reported only for incremental achievements. Completion is derived from those
 * counts: a current/total ratio for incremental achievements, and 1 or 0 from the unlock state for
 * standard ones.
 */
package games.my.mrgs.authentication.google.play.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.achievement.Achievement;

import games.my.mrgs.authentication.MRGSAchievements;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GoogleGamesAchievement implements MRGSAchievements.MRGSAchievement {

    private final Achievement achievement;

    GoogleGamesAchievement(Achievement achievement) {
        this.achievement = achievement;
    }

    @NonNull
    @Override
    public String getAchievementId() {
        return achievement.getAchievementId();
    }

    @Override
    public double getCompletionPercent() {
        // Standard achievements have no steps, so completion is all-or-nothing: 1 when the state
        // is unlocked and 0 for any other state.
        if (!isIncremental()) {
            return getState() == Achievement.STATE_UNLOCKED ? 1 : 0;
        }
        // Guards against division by zero. Otherwise the ratio is fractional, e.g. 3 current of 10
        // total steps gives 0.3.
        if (getTotalSteps() == 0) {
            return 0d;
        }
        return (double) getCurrentSteps() / (double) getTotalSteps();
    }

    @Override
    public int getCurrentSteps() {
        // Non-incremental achievements report 0 here and in getTotalSteps, so callers never see
        // step values for them.
        if (isIncremental()) {
            return achievement.getCurrentSteps();
        }
        return 0;
    }

    @NonNull
    @Override
    public String getDescription() {
        return achievement.getDescription();
    }

    @NonNull
    @Override
    public String getName() {
        return achievement.getName();
    }

    @Nullable
    @Override
    public String getRevealedImageUri() {
        // Null is passed through when Play Games supplies no image; otherwise the Uri is converted
        // to its string form.
        if (achievement.getRevealedImageUri() != null) {
            return achievement.getRevealedImageUri().toString();
        }
        return null;
    }

    @Override
    public String getSocialId() {
        return "google_play_games";
    }

    @Override
    public int getState() {
        return achievement.getState();
    }

    @Override
    public int getTotalSteps() {
        if (isIncremental()) {
            return achievement.getTotalSteps();
        }
        return 0;
    }

    @Nullable
    @Override
    public String getUnlockedImageUri() {
        if (achievement.getUnlockedImageUri() != null) {
            return achievement.getUnlockedImageUri().toString();
        }
        return null;
    }

    @Override
    public boolean isIncremental() {
        return achievement.getType() == Achievement.TYPE_INCREMENTAL;
    }
}
