/*
 * Provides an MRGSGooglePlayGames whose overridden methods each only log the method call and a
 * fixed not-initialized message. No callback, consumer or listener passed in is ever invoked, so
 * callers waiting for login, tokens, avatars or saved games get no answer at all, not even an
 * error. Methods with return values give null for achievements and leaderboards, false for the
 * synchronous login check, and the same social id string used by the real achievement wrapper.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSAccessToken;
import games.my.mrgs.authentication.MRGSAchievements;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.MRGSLeaderBoards;
import games.my.mrgs.authentication.MRGSLoginCallback;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.google.play.MRGSGooglePlayGames;
import games.my.mrgs.authentication.google.play.MRGSGpgResolutionPolicy;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesParams;
import games.my.mrgs.authentication.google.play.MRGSGpgShowSavedGamesResult;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshot;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadata;
import games.my.mrgs.authentication.google.play.MRGSGpgSnapshotMetadataChange;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * Fake implementation of {@link MRGSGooglePlayGames}. Does nothing but
 * log that Google Play Games wasn't initialized.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class GooglePlayGamesFake extends MRGSGooglePlayGames {

    /**
     * Single message shared by all methods, written at debug level through MRGSLog.d.
     */
    private static final String ERROR_MESSAGE = "MRGSGoogleGames wasn't initialized.";

    /**
     * Holds no state, so all instances behave identically.
     */
    GooglePlayGamesFake() {
    }

    private void printInitializationProblem() {
        MRGSLog.d(ERROR_MESSAGE);
    }

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> callback) {
        // The callback is never called, so neither a token nor an MRGSError ever reaches the
        // caller.
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public MRGSAchievements getAchievements() {
        MRGSLog.function();
        printInitializationProblem();
        // Returns null with no @Nullable marking, so callers must check before using the
        // achievements object.
        return null;
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        MRGSLog.function();
        printInitializationProblem();
        // Null here too, so leaderboard calls need the same check before use.
        return null;
    }

    @NonNull
    @Override
    public String getSocialId() {
        MRGSLog.function();
        printInitializationProblem();
        // Returns the same id string as the real wrapper classes, so identifiers stay consistent
        // even without initialization.
        return "google_play_games";
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, int width, int height, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        // The avatar callback is dropped, whatever the requested width and height.
        printInitializationProblem();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> onAuthorizedGPG) {
        MRGSLog.function();
        // The asynchronous check never answers, so code waiting on it gets neither true nor false.
        printInitializationProblem();
    }

    @Override
    public boolean isLoggedIn() {
        MRGSLog.function();
        printInitializationProblem();
        // Only the synchronous variant gives an answer, and it is always false.
        return false;
    }

    @Override
    public void loadAllSavedGames(@NonNull Activity activity, @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback) {
        MRGSLog.function();
        // Neither saved-game overload calls back, whatever the value of forceReload.
        printInitializationProblem();
    }

    @Override
    public void loadAllSavedGames(@NonNull Activity activity, boolean forceReload, @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void loadSavedGame(@NonNull Activity activity, @NonNull String fileName, @NonNull MRGSGpgResolutionPolicy policy, @NonNull BiConsumer<MRGSGpgSnapshot, MRGSError> callback) {
        MRGSLog.function();
        // The resolution policy is ignored and no snapshot or error is delivered.
        printInitializationProblem();
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        // None of the four login overloads invokes its MRGSLoginCallback, so login neither
        // succeeds nor fails visibly.
        printInitializationProblem();
    }

    @Override
    public void login(@NonNull Activity activity, @Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void login(@Nullable List<String> scopes, @NonNull MRGSLoginCallback callback) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void logout() {
        MRGSLog.function();
        // Nothing is logged out, because no session state exists here.
        printInitializationProblem();
    }

    @Override
    public void recordGameEvent(@NonNull Activity activity, @NonNull PlayerGameEvent event) {
        MRGSLog.function();
        // Events are dropped rather than queued, so they are not recorded later either.
        printInitializationProblem();
    }

    @Override
    public void recordGameEvents(@NonNull Activity activity, @NonNull List<PlayerGameEvent> events) {
        MRGSLog.function();
        printInitializationProblem();
    }

    @Override
    public void saveGame(@NonNull Activity activity, @NonNull MRGSGpgSnapshotMetadataChange metadata, @NonNull BiConsumer<Boolean, MRGSError> callback) {
        MRGSLog.function();
        // No data is written and the callback gets no Boolean or error.
        printInitializationProblem();
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener onExternalLogoutListener) {
        MRGSLog.function();
        // The listener is not stored, so an external logout can never be reported to it.
        printInitializationProblem();
    }

    @Override
    public void showSavedGames(@NonNull Activity activity, @NonNull MRGSGpgShowSavedGamesParams params, @NonNull Consumer<MRGSGpgShowSavedGamesResult> callback) {
        // The consumer never receives a result, and no saved-games screen is shown.
        MRGSLog.function();
        printInitializationProblem();
    }
}
