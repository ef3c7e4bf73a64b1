/*
 * Provides Google Play Games sign-in, player lookup, avatar loading, server auth codes, saved
 * games and game-event recording on top of the Play Games v2 clients. Most entry points resolve an
 * Activity (passed in, or the last remembered one), check sign-in through
 * GamesSignInClient.isAuthenticated, then call the matching Play Games or snapshot client and hand
 * the result or an MRGSError to the caller's callback. GooglePlayGamesStorage is the shared state:
 * each successful check stores the sign-in flag, which is returned when a synchronous check
 * throws, and the stored user id decides when MRGSSocial.onLogin is reported. The constructor
 * initializes the SDK and schedules a one-time check for a player who is already signed in.
 */
package games.my.mrgs.authentication.google.play.internal;

import static games.my.mrgs.authentication.internal.AuthUtils.toBundle;
import static games.my.mrgs.internal.utils.Preconditions.checkNotNull;
import static games.my.mrgs.internal.utils.ThreadUtils.runOnUiThread;
import static games.my.mrgs.utils.MRGSStringUtils.isEmpty;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Tasks;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSSocial;
import games.my.mrgs.MRGService;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGames;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGamesParams;
import games.my.mrgs.authentication.google.play.MRGSGpgResolutionPolicy;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesParams;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesResult;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshot;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadata;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadataChange;
import games.my.mrgs.authentication.google.play.internal.snapshot.GoogleSnapshotsClient;
import games.my.mrgs.authentication.google.play.internal.snapshot.ShowSavedGamesResult;
import games.my.mrgs.authentication.internal.AuthErrors;
import games.my.mrgs.authentication.internal.AuthToken;
import games.my.mrgs.authentication.internal.AuthUtils;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The mutable fields lastActivity and isFirstLogin are written both from public calls and from
 * Task listeners, so their values depend on the order in which those calls and callbacks run.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GooglePlayGamesImpl extends MRGSGooglePlayGames {

    private static final String TAG = "MRGSGooglePlayGames";
    /**
     * Supplies the server client id that getAccessToken sends with its server-side access request.
     */
    private final MRGSGooglePlayGamesParams settings;
    /**
     * Does the saved-game list, load, save and picker work; this class only checks sign-in first
     * and posts the snapshot client's results to the UI thread.
     */
    private final GoogleSnapshotsClient googlePlayCloud;

    final String currentUserId;

    /**
     * Persists the last known sign-in flag and the user id last reported to MRGSSocial.
     */
    private final GooglePlayGamesStorage storage;

    /**
     * Held weakly so a finished Activity can still be collected; it starts empty, so the first
     * lookup always asks MRGService for the current activity.
     */
    private WeakReference<Activity> lastActivity = new WeakReference<>(null);
    /**
     * Passed as the force flag by the public getCurrentUser; the private getCurrentUser clears it,
     * so force is true only if no other player fetch has run yet.
     */
    private boolean isFirstLogin = true;

    public GooglePlayGamesImpl(@NonNull final Context context, @NonNull final MRGSGooglePlayGamesParams params) {
        this.settings = params;
        storage = new GooglePlayGamesStorage(context);
        // Read once at construction and never reassigned. Later storage.setUserId calls do not
        // change it, so the auto-login check always compares against the user id that was stored
        // at startup.
        currentUserId = storage.getUserId();

        googlePlayCloud = new GoogleSnapshotsClient();

        // Must run before any PlayGames client is obtained, and the diagnostic marks the module
        // initialized only after it returns.
        PlayGamesSdk.initialize(context);
        MRGSIntegrationCheck.getDiagnosticInfo(GooglePlayGamesDiagnostic.class).initialized();

        // Posted to the main looper, so checkIsUserAutoLogged runs once on the main thread 350 ms
        // after construction instead of inside the constructor.
        new Handler(Looper.getMainLooper()).postDelayed(this::checkIsUserAutoLogged, 350);
    }

    // Reports a login when the player was already signed in automatically
    private void checkIsUserAutoLogged() {
        // With no attached activity the async check reports false, so no auto-login handling
        // happens at all.
        isLoggedIn(isLoggedIn -> {
            final Activity activity = MRGService.getInstance().getCurrentActivity();
            MRGSLog.d("CheckIsUserAutoLogged: " + isLoggedIn + "; " + activity);
            if (isLoggedIn && activity != null) {
                // Forces a fresh player fetch and wraps the handler in LoginCallbackProxy, the
                // same wrapper login uses for an already-authenticated player.
                getCurrentUser(activity, true, new LoginCallbackProxy(this, new MRGSLoginCallback() {
                    @Override
                    public void onError(@NonNull MRGSError error) {
                        MRGSLog.d("The user is logged in, but it was not possible to get information about him");
                    }

                    @Override
                    public void onSuccess(@NonNull MRGSCredentials credentials) {
                        // Example: startup id "A" and auto-signed player "A" returns here
                        // silently; player "B", or no id stored at startup, reports onLogin.
                        if (currentUserId != null && currentUserId.equals(credentials.getUserId())) {
                            return;
                        }
                        // Only report onLogin when the user differs from the one stored at start
                        MRGSSocial.onLogin("google_games");
                        MRGSLog.d("CheckIsUserAutoLogged send onLogin().");
                    }
                }));
            }
        });
    }

    private void getCurrentUser(@NonNull Activity activity, boolean force, @NonNull MRGSAuthentication.UserCallback callback) {
        // Cleared before the fetch starts, so even a failed fetch ends the first-login state.
        isFirstLogin = false;
        GooglePlayUtils.getCurrentPlayer(PlayGames.getPlayersClient(activity), force, (player, exception) -> {
            if (exception != null) {
                final String msg = exception.getMessage();
                // An empty exception message is replaced with fixed text so the error always
                // carries a description.
                callback.onError(AuthErrors.apiError(isEmpty(msg) ? "Couldn't retrieve current player with unknown reason." : msg));
            } else {
                callback.onSuccess(GooglePlayUtils.toMRGSUser(player));
            }
        });
    }

    @Nullable
    private Activity getLastUsedActivity() {
        final Activity activity = lastActivity.get();
        // If the remembered activity was collected, the current one is fetched and remembered; it
        // can still be null. While the old activity is alive it keeps being returned, even after
        // another activity becomes current.
        return activity != null ? activity : (lastActivity = new WeakReference<>(MRGService.getInstance().getCurrentActivity())).get();
    }

    @NonNull
    private GamesSignInClient getSignInClient(@NonNull Activity activity) {
        return PlayGames.getGamesSignInClient(activity);
    }

    private boolean isLoggedInBlock(@NonNull final Activity activity) {
        try {
            // Tasks.await blocks for at most 350 ms and throws on the main thread or on timeout,
            // which is why isLoggedIn() only calls this off the main thread; any exception falls
            // back to the persisted flag.
            AuthenticationResult result = Tasks.await(getSignInClient(activity).isAuthenticated(), 350, TimeUnit.MILLISECONDS);
            storage.setLoggedIn(result.isAuthenticated());
            return result.isAuthenticated();
        } catch (Exception err) {
            MRGSLog.d("MRGSGoogleGames isLoggedInBlock failed, cause: " + err);
            return storage.getLastLoggedIn();
        }
    }

    private boolean isLoggedInCache(@NonNull Activity activity) {
        try {
            // getResult does not wait: if the isAuthenticated task has not completed it throws,
            // and the persisted flag from an earlier check is returned, so the answer on the main
            // thread can be stale.
            AuthenticationResult result = getSignInClient(activity).isAuthenticated().getResult();
            storage.setLoggedIn(result.isAuthenticated());
            return result.isAuthenticated();
        } catch (Exception err) {
            MRGSLog.d("MRGSGoogleGames isLoggedInCache failed, cause: " + err);
            return storage.getLastLoggedIn();
        }
    }

    @MainThread
    private void loadAvatar(@NonNull final MRGSUser user, @NonNull final MRGSAvatarCallback resultCallback) {
        // No application context means ImageManager cannot be created, so the caller gets an error
        // instead of a load.
        final Context context = MRGService.getAppContext();
        if (context == null) {
            resultCallback.onError(AuthErrors.apiError("AppContext not set"));
            return;
        }

        final String url = user.getAvatarUrl();
        if (isEmpty(url)) {
            resultCallback.onError(AuthErrors.apiError("avatar uri is empty"));
            return;
        }

        // ImageManager reports a failed load with a null drawable; a loaded drawable is converted
        // to a Bitmap before it reaches the caller.
        final ImageManager.OnImageLoadedListener imageListener = (uri, imageDrawable, isRequestedDrawable) -> {
            if (imageDrawable == null) {
                resultCallback.onError(AuthErrors.apiError("Couldn't retrieve avatar."));
            } else {
                resultCallback.onSuccess(GooglePlayUtils.toBitmap(imageDrawable));
            }
        };

        // Image size is ignored
        ImageManager.create(context).loadImage(imageListener, Uri.parse(url));
    }

    private void loginInternal(@NonNull final Activity activity,
                               @NonNull final MRGSLoginCallback resultCallback) {
        // A completed sign-in whose result is not authenticated maps to notLoggedIn, while a
        // failed task maps to apiError with its message.
        getSignInClient(activity).signIn().addOnSuccessListener(result -> {
            if (!result.isAuthenticated()) {
                resultCallback.onError(AuthErrors.notLoggedIn());
            } else {
                getCurrentUser(activity, true, new LoginCallbackProxy(this, resultCallback));
            }
        }).addOnFailureListener(err -> {
            final String msg = err.getMessage();
            resultCallback.onError(AuthErrors.apiError(isEmpty(msg) ? "Couldn't login." : msg));
        });
    }

    @Override
    public void getAccessToken(@NonNull final BiConsumer<MRGSAccessToken, MRGSError> callback) {
        MRGSLog.function();
        checkNotNull(callback, "callback cannot be null.");

        // The activity is resolved before the sign-in check and reused for the server-access
        // request, so a missing activity fails fast without touching Play Games.
        final Activity activity = getLastUsedActivity();
        if (activity == null) {
            callback.accept(null, AuthErrors.activityNotAttached());
            return;
        }

        isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.accept(null, AuthErrors.notLoggedIn());
                return;
            }

            // The second argument is the forced-refresh flag, left false; the returned server auth
            // code is stored as the access token of an AuthToken tagged with this provider's
            // social id.
            getSignInClient(activity).requestServerSideAccess(settings.getClientId(), false)
                    .addOnSuccessListener(serverAuthCode -> {
                        final MRGSAccessToken accessToken = AuthToken.builder(getSocialId())
                                .withAccessToken(serverAuthCode)
                                .build();
                        callback.accept(accessToken, null);
                    }).addOnFailureListener(err -> {
                        final String msg = err.getMessage();
                        callback.accept(null, AuthErrors.apiError(isEmpty(msg) ? "Couldn't retrieve a server auth code." : msg));
                    });
        });
    }

    @Override
    public MRGSAchievements getAchievements() {
        MRGSLog.function();
        // A new wrapper is built on every call and given this instance.
        return new GooglePlayGamesAchievements(this);
    }

    @Override
    public void getCurrentUser(final @NonNull MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        isLoggedIn(isLoggedIn -> {
            if (!isLoggedIn) {
                callback.onError(AuthErrors.notLoggedIn());
                return;
            }

            final Activity activity = getLastUsedActivity();
            if (activity == null) {
                callback.onError(AuthErrors.activityNotAttached());
                return;
            }

            // The wrapping callback logs and reposts both outcomes to the UI thread, so the caller
            // never receives them on a Task or background thread.
            getCurrentUser(activity, isFirstLogin, new MRGSAuthentication.UserCallback() {
                @Override
                public void onError(@NonNull MRGSError error) {
                    MRGSLog.d(TAG + "#getCurrentUser: " + error);
                    ThreadUtils.runOnUiThread(() -> callback.onError(error));
                }

                @Override
                public void onSuccess(@NonNull MRGSUser user) {
                    MRGSLog.d(TAG + "#getCurrentUser: " + user);
                    ThreadUtils.runOnUiThread(() -> callback.onSuccess(user));
                }
            });
        });
    }

    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        MRGSLog.function();
        return new GooglePlayGamesLeaderBoards(this);
    }

    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();
        // This id tags access tokens, while the MRGSSocial calls in this class use "google_games".
        return "google_play_games";
    }

    @Override
    public void getUserAvatar(final @NonNull MRGSUser user,
                              final int avatarWidth, final int avatarHeight,
                              final @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        checkNotNull(user, "MRGSUser cannot be null");
        checkNotNull(callback, "MRGSAvatarCallback cannot be null");

        // loadAvatar is main-thread only, so the load is always posted to the UI thread; the
        // requested width and height are not passed on.
        runOnUiThread(() -> loadAvatar(user, callback));
    }

    @Override
    public void getUserAvatar(final @NonNull MRGSUser user,
                              final @NonNull MRGSAvatarCallback callback) {
        // Zero sizes are passed because loadAvatar does not apply a size.
        getUserAvatar(user, 0, 0, callback);
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> callback) {
        // The error argument is always null here; a failed check arrives as false.
        isLoggedIn(isLoggedIn -> callback.accept(isLoggedIn, null));
    }

    /**
     * Checks the sign-in state asynchronously and stores the result.
     */
    void isLoggedIn(@NonNull Consumer<Boolean> callback) {
        checkNotNull(callback, "Callback cannot be null.");

        final Activity activity = getLastUsedActivity();
        if (activity == null) {
            MRGSLog.d("MRGSGoogleGames isLoggedIn: no activity attached!!!");
            callback.accept(false);
            return;
        }

        // Only a successful check updates the stored flag; a failed task reports false and leaves
        // the stored value unchanged.
        getSignInClient(activity).isAuthenticated().addOnSuccessListener(result -> {
            storage.setLoggedIn(result.isAuthenticated());
            callback.accept(result.isAuthenticated());
        }).addOnFailureListener(err -> {
            MRGSLog.d("MRGSGoogleGames isLoggedIn(callback) failed, cause: " + err);
            callback.accept(false);
        });
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();

        final Activity activity = getLastUsedActivity();
        if (activity == null) {
            MRGSLog.d("MRGSGoogleGames isLoggedIn: no activity attached!!!");
            return false;
        }

        // Tasks.await cannot run on the main thread, so the main thread gets the non-blocking
        // variant and other threads may wait up to 350 ms.
        if (ThreadUtils.isMainThread()) {
            return isLoggedInCache(activity);
        } else {
            return isLoggedInBlock(activity);
        }
    }

    @Override
    public void loadAllSavedGames(@NonNull Activity activity,
                                  @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback) {
        loadAllSavedGames(activity, false, callback);
    }

    @Override
    public void loadAllSavedGames(@NonNull Activity activity, boolean forceReload,
                                  @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback) {
        MRGSLog.d(TAG + "#loadAllSavedGames: " + activity + " forceReload: " + forceReload + " callback: " + callback);
        checkNotNull(activity, "Activity cannot be null");
        checkNotNull(callback, "Callback cannot be null");

        // The error from isLoggedIn is always null; when not signed in the caller gets an empty
        // list together with notLoggedIn.
        isLoggedIn((isLoggedIn, err) -> {
            if (!isLoggedIn) {
                runOnUiThread(() -> callback.accept(Collections.emptyList(), AuthErrors.notLoggedIn()));
            } else {
                // The snapshot client's list and error are forwarded unchanged, only moved to the
                // UI thread.
                this.googlePlayCloud.loadAllSavedGames(activity, forceReload, (result, resultError) -> {
                    MRGSLog.d(TAG + "#loadAllSavedGames result size: " + result.size() + " resultError: " + resultError);
                    runOnUiThread(() -> callback.accept(result, resultError));
                });
            }
        });
    }

    @Override
    public void loadSavedGame(@NonNull Activity activity, @NonNull String fileName,
                              @NonNull MRGSGpgResolutionPolicy conflictPolicy,
                              @NonNull BiConsumer<MRGSGpgSnapshot, MRGSError> callback) {
        MRGSLog.d(TAG + "#loadSavedGame: " + activity + " fileName: " + fileName + " conflictPolicy: " + conflictPolicy + " callback: " + callback);
        checkNotNull(activity, "Activity cannot be null");
        checkNotNull(fileName, "fileName cannot be null");
        checkNotNull(conflictPolicy, "conflictPolicy cannot be null");
        checkNotNull(callback, "Callback cannot be null");

        isLoggedIn((isLoggedIn, err) -> {
            if (!isLoggedIn) {
                runOnUiThread(() -> callback.accept(null, AuthErrors.notLoggedIn()));
            } else {
                // Conflicts are resolved inside the snapshot client using the given policy; this
                // layer just forwards the snapshot or error.
                this.googlePlayCloud.loadSavedGame(activity, fileName, conflictPolicy, (result, resultError) -> {
                    MRGSLog.d(TAG + "#loadSavedGame result: " + result + " resultError: " + resultError);
                    runOnUiThread(() -> callback.accept(result, resultError));
                });
            }
        });
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        login(activity, Collections.emptyList(), callback);
    }

    @Override
    public void login(@NonNull Activity activity, @Nullable List<String> permissions,
                      final @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();

        // An already-authenticated player skips signIn and goes straight to the player fetch;
        // otherwise interactive sign-in starts. A failed status check fails the login without
        // trying signIn.
        getSignInClient(activity).isAuthenticated().addOnSuccessListener(isAuthenticatedResult -> {
            if (isAuthenticatedResult.isAuthenticated()) {
                getCurrentUser(activity, true, new LoginCallbackProxy(this, callback));
            } else {
                loginInternal(activity, callback);
            }
        }).addOnFailureListener(err -> {
            final String msg = err.getMessage();
            callback.onError(AuthErrors.apiError(isEmpty(msg) ? "Couldn't login." : msg));
        });
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        login(Collections.emptyList(), callback);
    }

    @Override
    public void login(@Nullable List<String> permissions,
                      final @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        // Uses the remembered or current activity, and reports activityNotAttached when neither
        // exists.
        final Activity activity = getLastUsedActivity();
        if (activity == null) {
            callback.onError(AuthErrors.activityNotAttached());
            return;
        }
        login(activity, permissions, callback);
    }

    @Override
    public void logout() {
        MRGSLog.function();
        // Only the persisted user id is replaced and no Play Games sign-out call is made, so
        // isLoggedIn can still report true afterwards; the log line tells where the player can
        // sign out.
        storage.setUserId("");
        MRGSLog.d("To logout: settings->Google->Settings for Google apps->Play Games->Sign in accounts");
    }

    @Override
    public void recordGameEvent(@NonNull Activity activity, @NonNull PlayerGameEvent gameEvent) {
        GameStatsClient client = PlayGames.getGameStatsClient(activity);
        MRGSLog.d("MRGSGooglePlayGamesTry to send event: " + gameEvent.getEventName());
        // Each recorded event is followed by an upload request, so one event triggers one upload
        // request.
        client.recordEvent(gameEvent);
        client.requestEventsUpload();
    }

    @Override
    public void recordGameEvents(@NonNull Activity activity, @NonNull List<PlayerGameEvent> playerGameEvents) {
        GameStatsClient client = PlayGames.getGameStatsClient(activity);
        MRGSLog.d("MRGSGooglePlayGamesTry to send " + playerGameEvents.size() + " player game events");
        // The whole list is recorded in one call and then a single upload is requested.
        client.recordEvents(playerGameEvents);
        client.requestEventsUpload();
    }

    @Override
    public void saveGame(@NonNull Activity activity, @NonNull MRGSGpgSnapshotMetadataChange sm,
                         @NonNull BiConsumer<Boolean, MRGSError> callback) {
        MRGSLog.d(TAG + "#saveGame: " + activity + " change: " + sm + " callback: " + callback);
        checkNotNull(activity, "Activity cannot be null");
        checkNotNull(sm, "SnapshotMetadataChange cannot be null");
        checkNotNull(callback, "Callback cannot be null");

        isLoggedIn((isLoggedIn, err) -> {
            if (!isLoggedIn) {
                // When not signed in the caller gets false together with notLoggedIn, without any
                // request to the snapshot client.
                runOnUiThread(() -> callback.accept(false, AuthErrors.notLoggedIn()));
            } else {
                this.googlePlayCloud.saveGame(activity, sm, (result, resultError) -> {
                    MRGSLog.d(TAG + "#saveGame result: " + result + " resultError: " + resultError);
                    runOnUiThread(() -> callback.accept(result, resultError));
                });
            }
        });
    }

    /**
     * Pushes user and token fields to MRGSSocial on every call. onLogin is reported, and the id
     * persisted, only when the user differs from the currently persisted id.
     */
    void sendUserInfoToMRGS(@NonNull MRGSCredentials credentials) {
        // User fields are put into the bundle first and access-token fields are merged over them,
        // so a key present in both takes the token's value.
        final Bundle bundle = AuthUtils.toBundle("google_games", credentials.getUser());
        bundle.putAll(toBundle(credentials.getAccessToken()));

        // Compares against the persisted id, not currentUserId, so after one reported login a
        // repeat call for the same user updates the user info without reporting onLogin again.
        final String storedUserId = this.storage.getUserId();
        if (storedUserId == null || !storedUserId.equals(credentials.getUserId())) {
            MRGSSocial.onLogin("google_games");
            this.storage.setUserId(credentials.getUserId());
        }
        MRGSSocial.setUserInfo(bundle);
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        MRGSLog.function();
        // The listener is neither stored nor called.
        MRGSLog.d("MRGSGoogleGames#setOnExternalLogoutListener not supported.");
    }

    @Override
    public void showSavedGames(@NonNull Activity activity,
                               @NonNull MRGSGpgShowSavedGamesParams params,
                               @NonNull Consumer<MRGSGpgShowSavedGamesResult> callback) {
        MRGSLog.d(TAG + "#showSavedGames: " + activity + " params: " + params + " callback: " + callback);
        checkNotNull(activity, "Activity cannot be null");
        checkNotNull(params, "Params cannot be null");
        checkNotNull(callback, "Callback cannot be null");

        isLoggedIn((isLoggedIn, err) -> {
            if (!isLoggedIn) {
                // A not-signed-in state is wrapped in a ShowSavedGamesResult error so this
                // callback's single-argument shape can still carry it.
                runOnUiThread(() -> callback.accept(ShowSavedGamesResult.error(AuthErrors.notLoggedIn())));
            } else {
                this.googlePlayCloud.showSavedGames(activity, params, result -> {
                    MRGSLog.d(TAG + "#showSavedGames result: " + result);
                    runOnUiThread(() -> callback.accept(result));
                });
            }
        });
    }
}
