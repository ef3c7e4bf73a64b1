/*
 * Adapts Google Play Games leaderboards to the MRGS leaderboard interface. Each operation first
 * asks the owning GooglePlayGamesImpl whether the player is logged in, then takes the current
 * activity from MRGService, builds a LeaderboardsClient from it and reports the Task outcome
 * through the caller's callback. Score queries also fetch the current user first, so every
 * returned score carries it. The overloads taking an MRGSLeaderboard only forward its id to the
 * string-id versions. Top and player-centered loads store their score buffer per leaderboard id,
 * and getMoreScores pages from that stored buffer, so it yields nothing until such a load has
 * returned scores for the same id.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.safedk.android.utils.Logger;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSScore;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.internal.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
 final class GooglePlayGamesLeaderBoards implements MRGSLeaderBoards {

    /**
     * Supplies login state and the current user; every operation consults it before touching the
     * Play Games client.
     */
    @NonNull private final GooglePlayGamesImpl authentication;
    
    /**
     * Shared by the single-leaderboard and all-leaderboards screens, so an activity result handler
     * sees the same code for either one.
     */
    private static final int LEADERBOARD_REQUEST_CODE = 2;

    /**
     * Last non-empty score buffer per leaderboard id, written by getMRGSScores and read by
     * getMoreScores as its paging anchor. An id has an entry only while its latest top,
     * player-centered or more-scores load returned at least one score; a new load replaces the
     * entry rather than merging into it.
     */
    @NonNull
    final HashMap<String,LeaderboardScoreBuffer> prevResult = new HashMap<>();

    GooglePlayGamesLeaderBoards(@NonNull GooglePlayGamesImpl authentication) {
        this.authentication = authentication;
    }

    @NonNull
    final LeaderboardsClient getLeaderboardsClient(@NonNull Activity activity) {
        return PlayGames.getLeaderboardsClient(activity);
    }

    @NonNull
    final List<MRGSScore> getMRGSScores(@NonNull String leaderboardId, @NonNull LeaderboardScoreBuffer buffer, @NonNull MRGSUser user) {
        List<MRGSScore> scores = new ArrayList<>(buffer.getCount());
        if (buffer.getCount() == 0) {
            prevResult.remove(leaderboardId);
            return scores;
        }
        for (int i = 0; i < buffer.getCount(); i++) {
            scores.add(new GoogleGamesScore(leaderboardId, buffer.get(i), user, "google_play_games"));
        }
        // The non-empty buffer is kept, not released, because getMoreScores later passes it back
        // to loadMoreScores.
        prevResult.put(leaderboardId, buffer);
        return scores;
    }

    @Override
    public void getCurrentPlayerScore(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, @NonNull MRGSGetScoreCallback callback) {
        MRGSLog.function();
        getCurrentPlayerScore(leaderboard.getLeaderboardId(), timeSpan, collection, callback);
    }

    @Override
    public void getList(final boolean forceReload, @NonNull final MRGSLeaderboardListCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSLeaderboardListCallback cannot be null.");

        // The login check is asynchronous, so all later steps run inside its callback and only
        // when it reports true.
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

            getLeaderboardsClient(activity).loadLeaderboardMetadata(forceReload)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            callback.onError(AuthErrors.apiError("Couldn't get leaderboards list."));
                            return;
                        }

                        // The task result wraps its data, and get() can still return null even on
                        // a successful task, so that case is reported separately.
                        LeaderboardBuffer data = task.getResult().get();
                        if (data == null) {
                            callback.onError(AuthErrors.apiError("LeaderboardBuffer is null."));
                            return;
                        }

                        List<MRGSLeaderboard> list = new ArrayList<>(data.getCount());
                        for (int i = 0; i < data.getCount(); i++) {
                            // Each entry is frozen into a standalone copy before the buffer is
                            // released, because entries read straight from the buffer stop being
                            // valid once it is released.
                            list.add(new GoogleGamesLeaderBoard(data.get(i).freeze()));
                        }
                        // Released here because the frozen copies no longer depend on it; the list
                        // handed to the callback holds only those copies.
                        data.release();

                        callback.onSuccess(list);
                    });
        });
    }

    @Override
    public void getMoreScores(@NonNull final String leaderboardId, @IntRange(from = 1L, to = 25L) final int maxResult, final int pageDirection, @NonNull final MRGSGetScoreListCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(leaderboardId, AuthErrors.notLoggedIn());
                return;
            }

            final Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(leaderboardId, AuthErrors.activityNotAttached());
                return;
            }

            authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
                @Override
                public void onError(@NonNull MRGSError error) {
                    callback.onError(leaderboardId, error);
                }

                @Override
                public void onSuccess(@NonNull final MRGSUser user) {
                    // The anchor is read only after the user lookup succeeds, so it reflects any
                    // load that completed in the meantime.
                    final LeaderboardScoreBuffer prev = prevResult.get(leaderboardId);
                    if (prev == null) {
                        // With no stored anchor the call succeeds with an empty list rather than
                        // an error, and the service is not contacted.
                        callback.onSuccess(Collections.<MRGSScore>emptyList());
                        return;
                    }
                    // The page returned here goes through getMRGSScores, so it becomes the new
                    // anchor for the next call, or clears the anchor when it is empty.
                    getLeaderboardsClient(activity).loadMoreScores(prev, maxResult, pageDirection)
                            .addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                    return;
                                }
                                LeaderboardsClient.LeaderboardScores scores = task.getResult().get();
                                if (scores != null) {
                                    callback.onSuccess(getMRGSScores(leaderboardId, scores.getScores(), user));
                                } else {
                                    callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                }
                            });
                }
            });
        });
    }

    @Override
    public void getPlayerCenteredScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, int maxResult, boolean forceReload, @NonNull MRGSGetScoreListCallback callback) {
        MRGSLog.function();
        getPlayerCenteredScores(leaderboard.getLeaderboardId(), timeSpan, collection, maxResult, forceReload, callback);
    }

    @Override
    public void getTopScores(@NonNull MRGSLeaderboard leaderboard, int timeSpan, int collection, @IntRange(from = 1L, to = 25L) int maxResult, boolean forceReload, @NonNull MRGSGetScoreListCallback callback) {
        MRGSLog.function();
        getTopScores(leaderboard.getLeaderboardId(), timeSpan, collection, maxResult, forceReload, callback);
    }

    @Override
    public void show(@NonNull MRGSLeaderboard leaderboard, @NonNull MRGSShowLeaderboardCallback callback) {
        MRGSLog.function();
        show(leaderboard.getLeaderboardId(), callback);
    }

    @Override
    public void showAll(@NonNull final MRGSShowLeaderboardCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "MRGSShowLeaderboardCallback cannot be null.");

        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError("", AuthErrors.notLoggedIn());
                return;
            }

            final Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError("", AuthErrors.activityNotAttached());
                return;
            }

            // onSuccess is reported once the intent is obtained and the start is requested; it
            // does not mean the player saw the screen, and a null intent is still reported as
            // success.
            getLeaderboardsClient(activity).getAllLeaderboardsIntent()
                    .addOnSuccessListener(intent -> {
                        safeStartActivityForResult(activity, intent, LEADERBOARD_REQUEST_CODE);
                        callback.onSuccess();
                    })
                    .addOnFailureListener(e -> callback.onError("", AuthErrors.apiError("GoogleGamesLeaderBoards showAll error: " + e.getMessage())));
        });
    }

    @Override
    public void submitScore(@NonNull MRGSLeaderboard leaderboard, long score, @NonNull MRGSSubmitScoreCallback callback) {
        MRGSLog.function();
        submitScore(leaderboard.getLeaderboardId(), score, callback);
    }

    @Override
    public void getCurrentPlayerScore(@NonNull final String leaderboardId, final int timeSpan, final int collection, @NonNull final MRGSGetScoreCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSGetScoreCallback cannot be null.");

        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(leaderboardId, AuthErrors.notLoggedIn());
                return;
            }

            final Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(leaderboardId, AuthErrors.activityNotAttached());
                return;
            }

            authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
                @Override
                public void onError(@NonNull MRGSError error) {
                    callback.onError(leaderboardId, error);
                }

                @Override
                public void onSuccess(@NonNull final MRGSUser user) {
                    getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, collection)
                            .addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    // Default message, replaced by the task exception's message
                                    // when one exists, so the caller gets the most specific text
                                    // available.
                                    String errorString="getLeaderboardsClient, failed: Couldn't retrieve LeaderboardScore";
                                    // Reading the exception is wrapped so that any failure there
                                    // is only logged and the error callback below still runs.
                                    try {
                                        Throwable exception = task.getException();
                                        if (exception != null) {
                                            if (exception.getMessage()!= null) {
                                                errorString = exception.getMessage();

                                                MRGSLog.error("MRGSGoogleGames getCurrentPlayerScore: "+exception);

                                            }
                                        }
                                    } catch (Throwable t) {
                                        MRGSLog.error("MRGSGoogleGames getCurrentPlayerScore: "+t);
                                    }

                                    callback.onError(leaderboardId,
                                            AuthErrors.apiError(errorString));
                                    return;
                                }

                                // A successful task can still carry no score; that case is
                                // reported as an error, not as an empty success.
                                LeaderboardScore score = task.getResult().get();
                                if (score != null) {
                                    // The score is tagged with the same provider name used in
                                    // getMRGSScores, so single and list results look alike to the
                                    // caller.
                                    callback.onSuccess(new GoogleGamesScore(leaderboardId, score, user,
                                            "google_play_games"));
                                } else {
                                    callback.onError(leaderboardId,
                                            AuthErrors.apiError("MRGSGoogleGames getCurrentPlayerScore, failed: LeaderboardScore is null"));
                                }
                            });
                }
            });
        });
    }

    @Override
    public void getPlayerCenteredScores(@NonNull final String leaderboardId, final int timeSpan, final int collection, final int maxResult, final boolean forceReload, @NonNull final MRGSGetScoreListCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(leaderboardId, AuthErrors.notLoggedIn());
                return;
            }

            final Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(leaderboardId, AuthErrors.activityNotAttached());
                return;
            }

            authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
                @Override
                public void onError(@NonNull MRGSError error) {
                    callback.onError(leaderboardId, error);
                }

                @Override
                public void onSuccess(@NonNull final MRGSUser user) {
                    getLeaderboardsClient(activity).loadPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResult, forceReload)
                            .addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                    return;
                                }
                                LeaderboardsClient.LeaderboardScores scores = task.getResult().get();
                                if (scores != null) {
                                    // Goes through getMRGSScores, so a non-empty result becomes
                                    // the paging anchor for getMoreScores and an empty one clears
                                    // it.
                                    callback.onSuccess(getMRGSScores(leaderboardId, scores.getScores(), user));
                                } else {
                                    callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                }
                            });
                }
            });
        });
    }

    @Override
    public void getTopScores(@NonNull final String leaderboardId, final int timeSpan, final int collection, @IntRange(from = 1L, to = 25L) final int maxResult, final boolean forceReload, @NonNull final MRGSGetScoreListCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSGetScoreListCallback cannot be null.");

        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(leaderboardId, AuthErrors.notLoggedIn());
                return;
            }

            final Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(leaderboardId, AuthErrors.activityNotAttached());
                return;
            }

            authentication.getCurrentUser(new MRGSAuthentication.UserCallback() {
                @Override
                public void onError(@NonNull MRGSError error) {
                    callback.onError(leaderboardId, error);
                }

                @Override
                public void onSuccess(@NonNull final MRGSUser user) {
                    // The user fetched above is attached to every returned score; the load itself
                    // starts only after that lookup succeeds.
                    getLeaderboardsClient(activity).loadTopScores(leaderboardId, timeSpan, collection, maxResult, forceReload)
                            .addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                    return;
                                }
                                LeaderboardsClient.LeaderboardScores scores = task.getResult().get();
                                if (scores != null) {
                                    callback.onSuccess(getMRGSScores(leaderboardId, scores.getScores(), user));
                                } else {
                                    callback.onError(leaderboardId, AuthErrors.apiError("Couldn't download user's scores."));
                                }
                            });
                }
            });
        });
    }

    @Override
    public void show(@NonNull final String leaderboardId, @NonNull final MRGSShowLeaderboardCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSShowLeaderboardCallback cannot be null.");

        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(leaderboardId, AuthErrors.notLoggedIn());
                return;
            }

            final Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(leaderboardId, AuthErrors.activityNotAttached());
                return;
            }

            getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(intent -> {
                        // As in showAll, success is reported right after the start request,
                        // whether or not an intent was actually launched.
                        safeStartActivityForResult(activity, intent, LEADERBOARD_REQUEST_CODE);
                        callback.onSuccess();
                    })
                    .addOnFailureListener(e -> callback.onError("", AuthErrors.apiError("GoogleGamesLeaderBoards showAll error: " + e.getMessage())));
        });
    }

    @Override
    public void submitScore(@NonNull final String leaderboardId, final long score, @NonNull final MRGSSubmitScoreCallback callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "leaderboardId cannot be null.");
        Preconditions.checkNotNull(callback, "MRGSSubmitScoreCallback cannot be null.");

        authentication.isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(leaderboardId, AuthErrors.notLoggedIn());
                return;
            }

            final Activity activity = MRGService.getInstance().getCurrentActivity();
            if (activity == null) {
                callback.onError(leaderboardId, AuthErrors.activityNotAttached());
                return;
            }

            // The client call returns nothing to wait on, so the result of the submission is never
            // observed here.
            getLeaderboardsClient(activity).submitScore(leaderboardId, score);
            // onSuccess echoes the id and score back immediately; it means the submission was
            // handed to the client, not that the service accepted it.
            callback.onSuccess(leaderboardId, score);
        });
    }

    // Logs the call and starts the intent; a null intent is skipped.
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        // The request code is passed through so that results from the leaderboard screens come
        // back to the activity under that code.
        activity.startActivityForResult(intent, requestCode);
    }
}
