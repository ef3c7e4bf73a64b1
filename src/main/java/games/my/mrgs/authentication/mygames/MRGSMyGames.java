/*
 * Extends the common sign-in interface with hub, subscription and settings calls specific to this
 * account. The openHub and subscribe overloads add an optional page, placement or error consumer
 * in turn. getInstance creates the wrapper once and returns the same object on every later call.
 */
package games.my.mrgs.authentication.mygames;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthentication;
import games.my.mrgs.authentication.MRGSCredentials;
import games.my.mrgs.authentication.mygames.internal.MyGamesWrapper;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * The MY.GAMES account: login, its hub and the e-mail subscription. getInstance always returns a
 * MyGamesWrapper, whose base the authentication module sets.
 */
public abstract class MRGSMyGames implements MRGSAuthentication {

    /**
     * Receives the credentials of a user once subscribed; setOnSubscriptionListener also accepts
     * null.
     */
    public interface OnSubscriptionListener {
        void onSubscribed(@NonNull MRGSCredentials credentials);
    }

    /**
     * Must stay volatile, or another thread could see the reference before the wrapper's
     * constructor has finished.
     */
    private static volatile MRGSMyGames instance;

    @NonNull
    public static MRGSMyGames getInstance() {
        // The first check skips the lock once an instance exists. The second, under the class
        // lock, stops two threads that both saw null from creating two wrappers.
        if (instance == null) {
            synchronized (MRGSMyGames.class) {
                if (instance == null) {
                    instance = new MyGamesWrapper();
                }
            }
        }
        return instance;
    }

    public abstract void openHub();

    public abstract void openHub(@Nullable MRGSMyGamesHubPage page);

    public abstract void openHub(@Nullable MRGSMyGamesHubPage page, @Nullable String placement);

    public abstract void isSubscribed(@NonNull BiConsumer<Boolean, MRGSError> callback);

    public abstract void subscribe(@NonNull Activity activity);

    public abstract void subscribe(@NonNull Activity activity, @Nullable String placement);

    public abstract void subscribe(@NonNull Activity activity, @Nullable Consumer<MRGSError> onError);

    public abstract void subscribe(@NonNull Activity activity, @Nullable String placement, @Nullable Consumer<MRGSError> onError);

    public abstract void setOnSubscriptionListener(@Nullable OnSubscriptionListener listener);

    public abstract void setIgnoreCachedSession(boolean ignoreCachedSession);

    public abstract boolean shouldIgnoreCachedSession();

    public abstract void setHideBrandOccurrences(boolean hideBrandOccurrences);

    public abstract boolean shouldHideBrandOccurrences();

    public abstract void setPrimaryNetwork(@Nullable String network);

    public abstract void setExcludedNetworks(@Nullable List<String> excludedNetworks);
}
