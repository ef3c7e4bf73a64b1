/*
 * Implements MRGS achievement operations on top of the Play Games AchievementsClient. Each
 * id-based operation and getList and showAll first ask GooglePlayGamesImpl whether a user is
 * logged in. They then take the current activity from MRGService and report notLoggedIn or
 * activityNotAttached through the callback when either check fails. Only after both checks do they
 * call a client obtained for that activity. The overloads taking an MRGSAchievement only extract
 * its id and delegate. getList freezes every buffered entry into a GoogleGamesAchievement before
 * releasing the buffer, while showAll launches the Play Games achievements screen.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GooglePlayGamesAchievements implements MRGSAchievements {

    /**
     * Request code sent with the achievements screen intent; the activity receives it back with
     * the screen's result.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;

    @NonNull
    private final GooglePlayGamesImpl authentication;

    /**
     * The login check is the only outside state this class depends on, and it is read, never
     * changed, here.
     */
    GooglePlayGamesAchievements(@NonNull GooglePlayGamesImpl authentication) {
        this.authentication = authentication;
    }

    @NonNull
    private AchievementsClient getAchievementsClient(@NonNull Activity activity) {
        // The client is looked up for each call from the activity passed in, so every operation
        // works with whichever activity was current when its login check completed.
        return PlayGames.getAchievementsClient(activity);
    }

    @Override
    public void getList(boolean forceReload, @NonNull MRGSAchievementListCallback callback) {
        MRGSLog.function();
        // A null callback is rejected before any asynchronous work starts, because every outcome
        // is reported only through it.
        Preconditions.checkNotNull(callback, "MRGSShowAchievementsCallback cannot be null");
        // Everything below runs inside the login callback, so both errors and results arrive
        // asynchronously, not before getList returns.
        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(AuthErrors.notLoggedIn());
                return;
            }

            // The activity is read only after login is confirmed, at callback time rather than
            // when getList was called.
            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(AuthErrors.activityNotAttached());
                return;
            }

            // With forceReload true, Play Games skips locally cached data and fetches from the
            // server; false may return cached achievements.
            getAchievementsClient(activity).load(forceReload)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            callback.onError(AuthErrors.apiError("Couldn't get achievements."));
                        } else {
                            // The result wraps the buffer in annotated data, whose inner value can
                            // be null, hence the extra check.
                            AchievementBuffer buffer = task.getResult().get();
                            if (buffer == null) {
                                callback.onError(AuthErrors.apiError("AchievementBuffer is null."));
                            } else {
                                List<MRGSAchievements.MRGSAchievement> result =
                                        new ArrayList<>(buffer.getCount());

                                for (int i = 0; i < buffer.getCount(); i++) {
                                    // freeze() copies each entry out of the buffer, because
                                    // buffered entries stop being usable once the buffer is
                                    // released below.
                                    Achievement achievement = buffer.get(i).freeze();
                                    result.add(
                                            new GoogleGamesAchievement(achievement)
                                    );
                                }
                                // The buffer is released before the callback runs, so the callback
                                // receives only the frozen copies.
                                buffer.release();

                                callback.onSuccess(result);
                            }
                        }
                    });
        });
    }

    @Override
    public void increment(@NonNull MRGSAchievement achievement,
                          int stepsNumber,
                          @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        // Only the id is taken from the object, so any MRGSAchievement works, not just those
        // created by getList.
        increment(achievement.getAchievementId(), stepsNumber, callback);
    }

    @Override
    public void reveal(@NonNull MRGSAchievement achievement,
                       @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        reveal(achievement.getAchievementId(), callback);
    }

    @Override
    public void setSteps(@NonNull MRGSAchievement achievement,
                         int stepsNumber,
                         @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        setSteps(achievement.getAchievementId(), stepsNumber, callback);
    }

    @Override
    public void showAll(@NonNull MRGSShowAchievementsCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSShowAchievementsCallback cannot be null");
        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(AuthErrors.notLoggedIn());
                return;
            }

            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(AuthErrors.activityNotAttached());
                return;
            }

            // Fetching the screen intent is itself asynchronous. Success and failure arrive
            // through separate listeners, so exactly one of them answers the callback.
            getAchievementsClient(activity).getAchievementsIntent()
                    .addOnSuccessListener(intent -> {
                        safeStartActivityForResult(activity, intent, RC_ACHIEVEMENT_UI);
                        // Success is reported as soon as the launch is requested, not when the
                        // user closes the screen. A null intent still reports success, because the
                        // launch helper then just returns.
                        callback.onSuccess();
                    })
                    .addOnFailureListener(exception ->
                            callback.onError(AuthErrors.apiError("GoogleGamesAchievements showAll error: " + exception.getMessage()))
                    );
        });
    }

    @Override
    public void unlock(@NonNull MRGSAchievement achievement,
                       @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        unlock(achievement.getAchievementId(), callback);
    }

    @Override
    public void increment(@NonNull String achievementId,
                          int stepsNumber,
                          @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(achievementId, AuthErrors.notLoggedIn());
                return;
            }

            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(achievementId, AuthErrors.activityNotAttached());
                return;
            }

            // The plain increment does not return a task, so success is reported right after the
            // request is handed to the client, without waiting for the server.
            getAchievementsClient(activity).increment(achievementId, stepsNumber);
            callback.onSuccess(achievementId);
        });
    }

    @Override
    public void reveal(@NonNull String achievementId,
                       @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(achievementId, AuthErrors.notLoggedIn());
                return;
            }

            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(achievementId, AuthErrors.activityNotAttached());
                return;
            }

            // Unlike increment and unlock, the immediate variant returns a task, so the callback
            // waits for the server outcome before answering.
            getAchievementsClient(activity).revealImmediate(achievementId)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            callback.onSuccess(achievementId);
                        } else {
                            callback.onError(achievementId, AuthErrors.apiError("Can not reveal achievement"));
                        }
                    });
        });
    }

    @Override
    public void setSteps(@NonNull String achievementId,
                         int stepsNumber,
                         @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(achievementId, AuthErrors.notLoggedIn());
                return;
            }

            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(achievementId, AuthErrors.activityNotAttached());
                return;
            }


            // stepsNumber is passed as the new step total rather than added to the current count,
            // and the callback waits for the task to complete.
            getAchievementsClient(activity).setStepsImmediate(achievementId, stepsNumber)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            callback.onSuccess(achievementId);
                        } else {
                            callback.onError(achievementId, AuthErrors.apiError("Couldn't set achievement step."));
                        }
                    });
        });
    }

    @Override
    public void unlock(@NonNull String achievementId,
                       @NonNull MRGSAchievementCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(achievementId, "achievementId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSAchievementCallback cannot be null.");
        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(achievementId, AuthErrors.notLoggedIn());
                return;
            }

            Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(achievementId, AuthErrors.activityNotAttached());
                return;
            }

            // As with increment, this is fire-and-forget: onSuccess only confirms that the request
            // was handed to the client.
            getAchievementsClient(activity).unlock(achievementId);
            callback.onSuccess(achievementId);
        });
    }

    // Logs the call and starts the activity only when an intent is given.
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The call is logged through the SafeDK logger before the null check, so even a skipped
        // launch leaves a log entry.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped silently, and the caller is not told that nothing was launched.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
