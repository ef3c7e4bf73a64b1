/*
 * Provides the Google Play Games entry point, combining the authentication and games contracts
 * with saved-game and player-event operations. Callers obtain the single shared instance through
 * getInstance, which creates a GooglePlayGamesWrapper the first time it is called. Every other
 * method is abstract and takes an Activity. Results are delivered through BiConsumer callbacks
 * carrying either a value or an MRGSError, or through a Consumer for the saved-games screen.
 * Recording events returns nothing.
 */
package games.my.mrgs.authentication.google.play;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSGames;
import games.my.mrgs.authentication.google.play.internal.GooglePlayGamesWrapper;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

public abstract class MRGSGooglePlayGames implements MRGSAuthentication, MRGSGames {

    public static final String SOCIAL_ID = "google_play_games";

    /**
     * volatile makes a reference written inside the synchronized block fully visible to threads
     * that read it outside the lock.
     */
    private static volatile MRGSGooglePlayGames instance;

    @NonNull
    public static MRGSGooglePlayGames getInstance() {
        if (instance == null) {
            synchronized (MRGSGooglePlayGames.class) {
                if (instance == null) {
                    instance = new GooglePlayGamesWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Protected so only subclasses, such as the wrapper created in getInstance, can construct one.
     */
    protected MRGSGooglePlayGames() {
    }

    /**
     * This overload adds the forceReload flag. The shorter overload below takes the same Activity
     * and callback without it.
     */
    public abstract void loadAllSavedGames(@NonNull final Activity activity,
                                           boolean forceReload,
                                           @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback);

    public abstract void loadAllSavedGames(@NonNull final Activity activity,
                                           @NonNull BiConsumer<List<MRGSGpgSnapshotMetadata>, MRGSError> callback);

    public abstract void loadSavedGame(@NonNull final Activity activity,
                                       @NonNull String uniqueName,
                                       @NonNull MRGSGpgResolutionPolicy resolutionPolicy,
                                       @NonNull BiConsumer<MRGSGpgSnapshot, MRGSError> callback);

    public abstract void saveGame(@NonNull final Activity activity,
                                  @NonNull final MRGSGpgSnapshotMetadataChange snapshotMetadataChange,
                                  @NonNull final BiConsumer<Boolean, MRGSError> callback);

    public abstract void showSavedGames(@NonNull final Activity activity,
                                        @NonNull MRGSGpgShowSavedGamesParams params,
                                        @NonNull Consumer<MRGSGpgShowSavedGamesResult> callback);

    public abstract void recordGameEvent(@NonNull Activity activity,
                                         @NonNull PlayerGameEvent gameEvent);

    public abstract void recordGameEvents(@NonNull Activity activity,
                                          @NonNull List<PlayerGameEvent> gameEvents);
}
