/*
 * Forwards each overridden MRGSGooglePlayGames method to a replaceable delegate held in one field.
 * The delegate starts as a GooglePlayGamesFake and stays so until setBase installs another
 * implementation, which the module's init does once it finds Google Play Games settings. Calls
 * made before that swap go to the initial delegate, and calls made after go to the new one.
 * Nothing is queued or replayed across the swap. Return values, callbacks and errors come straight
 * from whichever delegate is current when the call is made.
 */
package games.my.mrgs.authentication.google.play.internal;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import games.my.mrgs.MRGSError;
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

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GooglePlayGamesWrapper extends MRGSGooglePlayGames {

    /**
     * Only setBase reassigns this field. Each forwarding method reads it once per call, so a
     * single call never reaches two different delegates.
     */
    private MRGSGooglePlayGames base = new GooglePlayGamesFake();

    @Override
    public void getAccessToken(@NonNull BiConsumer<MRGSAccessToken, MRGSError> consumer) {
        base.getAccessToken(consumer);
    }

    @Override
    public MRGSAchievements getAchievements() {
        return base.getAchievements();
    }

    @Override
    public void getCurrentUser(@NonNull MRGSAuthentication.UserCallback callback) {
        base.getCurrentUser(callback);
    }

    @Override
    public MRGSLeaderBoards getLeaderBoards() {
        return base.getLeaderBoards();
    }

    @NonNull
    @Override
    public String getSocialId() {
        return base.getSocialId();
    }

    @Override
    public void getUserAvatar(@NonNull MRGSUser user, @NonNull MRGSAvatarCallback callback) {
        base.getUserAvatar(user, callback);
    }

    @Override
    public boolean isLoggedIn() {
        // This synchronous check is answered by the current delegate. The overload further down
        // reports the same state through a BiConsumer instead.
        return base.isLoggedIn();
    }

    @Override
    public void loadAllSavedGames(
        @NonNull Activity activity,
        @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> consumer
    ) {
        base.loadAllSavedGames(activity, consumer);
    }

    @Override
    public void loadSavedGame(
        @NonNull Activity activity,
        @NonNull String snapshotName,
        @NonNull MRGSGpgResolutionPolicy policy,
        @NonNull BiConsumer<MRGSGpgSnapshot, MRGSError> consumer
    ) {
        base.loadSavedGame(activity, snapshotName, policy, consumer);
    }

    @Override
    public void login(@NonNull MRGSLoginCallback callback) {
        // This is the variant without arguments. The overloads that take an Activity, a list of
        // strings, or both are forwarded the same way further down, so the delegate decides any
        // defaults.
        base.login(callback);
    }

    @Override
    public void logout() {
        base.logout();
    }

    @Override
    public void recordGameEvent(@NonNull Activity activity, @NonNull PlayerGameEvent event) {
        base.recordGameEvent(activity, event);
    }

    @Override
    public void recordGameEvents(@NonNull Activity activity, @NonNull List<PlayerGameEvent> list) {
        base.recordGameEvents(activity, list);
    }

    @Override
    public void saveGame(
        @NonNull Activity activity,
        @NonNull MRGSGpgSnapshotMetadataChange change,
        @NonNull BiConsumer<Boolean, MRGSError> consumer
    ) {
        base.saveGame(activity, change, consumer);
    }

    /**
     * Replaces the delegate for all later calls. Listeners and callbacks already handed to the
     * previous delegate are not moved over, including the external-logout listener.
     */
    public void setBase(@NonNull MRGSGooglePlayGames base) {
        this.base = base;
    }

    @Override
    public void setOnExternalLogoutListener(@Nullable MRGSAuthentication.OnExternalLogoutListener listener) {
        // The listener reaches only the delegate current at this moment. A listener set before
        // setBase stays with the old delegate.
        base.setOnExternalLogoutListener(listener);
    }

    @Override
    public void showSavedGames(
        @NonNull Activity activity,
        @NonNull MRGSGpgShowSavedGamesParams params,
        @NonNull Consumer<MRGSGpgShowSavedGamesResult> consumer
    ) {
        base.showSavedGames(activity, params, consumer);
    }

    @Override
    public void getUserAvatar(
        @NonNull MRGSUser user,
        int width,
        int height,
        @NonNull MRGSAvatarCallback callback
    ) {
        // The width and height are forwarded unchanged, with no range check here.
        base.getUserAvatar(user, width, height, callback);
    }

    @Override
    public void isLoggedIn(@NonNull BiConsumer<Boolean, MRGSError> consumer) {
        base.isLoggedIn(consumer);
    }

    @Override
    public void loadAllSavedGames(
        @NonNull Activity activity,
        boolean forceReload,
        @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> consumer
    ) {
        // The forceReload flag is passed through as is. The delegate decides what it does with it.
        base.loadAllSavedGames(activity, forceReload, consumer);
    }

    @Override
    public void login(@Nullable List<String> list, @NonNull MRGSLoginCallback callback) {
        // The list may be null, as the annotation allows. The wrapper forwards it without
        // checking.
        base.login(list, callback);
    }

    @Override
    public void login(@NonNull Activity activity, @NonNull MRGSLoginCallback callback) {
        base.login(activity, callback);
    }

    @Override
    public void login(
        @NonNull Activity activity,
        @Nullable List<String> list,
        @NonNull MRGSLoginCallback callback
    ) {
        base.login(activity, list, callback);
    }
}
