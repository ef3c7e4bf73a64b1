/*
 * Declares the achievements contract: an achievement's read-only view, three callback shapes, and
 * the operations that read or change progress. Each mutating operation has two overloads, one
 * taking an MRGSAchievement and one taking a raw id. Every operation reports its outcome through
 * its callback rather than a return value. For single-achievement callbacks, both outcomes carry
 * the affected id.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;

import java.util.List;

public interface MRGSAchievements {

    interface MRGSAchievement {

        /**
         * These are the values getState returns, ordered from fully unlocked (0) to hidden (2).
         */
        int STATE_UNLOCKED = 0;
        int STATE_REVEALED = 1;
        int STATE_HIDDEN = 2;

        boolean isIncremental();

        @NonNull String getName();

        @NonNull String getDescription();

        @NonNull String getAchievementId();

        String getSocialId();

        @Nullable String getUnlockedImageUri();

        @Nullable String getRevealedImageUri();

        double getCompletionPercent();

        int getCurrentSteps();

        int getTotalSteps();

        int getState();
    }

    interface MRGSAchievementCallback {

        void onSuccess(@NonNull String achievementId);

        void onError(@NonNull String achievementId, @NonNull MRGSError error);
    }

    interface MRGSAchievementListCallback {

        void onSuccess(@NonNull List<MRGSAchievement> achievements);

        void onError(@NonNull MRGSError error);
    }

    interface MRGSShowAchievementsCallback {

        void onSuccess();

        void onError(@NonNull MRGSError error);
    }

    /**
     * forceReload is passed as an explicit flag, letting a caller request a fresh list instead of
     * whatever the implementation holds. The result arrives through onSuccess or onError.
     */
    void getList(boolean forceReload, @NonNull MRGSAchievementListCallback callback);

    void showAll(@NonNull MRGSShowAchievementsCallback callback);

    /**
     * numSteps is meant for incremental achievements, which isIncremental and the current/total
     * step counts describe. setSteps below takes the same argument shape.
     */
    void increment(@NonNull MRGSAchievement achievement, int numSteps,
                   @NonNull MRGSAchievementCallback callback);

    void increment(@NonNull String achievementId, int numSteps,
                   @NonNull MRGSAchievementCallback callback);

    void reveal(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback);

    void reveal(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback);

    void setSteps(@NonNull MRGSAchievement achievement, int numSteps,
                  @NonNull MRGSAchievementCallback callback);

    void setSteps(@NonNull String achievementId, int numSteps,
                  @NonNull MRGSAchievementCallback callback);

    void unlock(@NonNull MRGSAchievement achievement, @NonNull MRGSAchievementCallback callback);

    void unlock(@NonNull String achievementId, @NonNull MRGSAchievementCallback callback);
}
