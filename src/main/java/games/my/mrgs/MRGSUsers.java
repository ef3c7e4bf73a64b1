/*
 * Gives one process-wide MRGSUsers, created lazily as MRGSUsersImpl with the same double-checked
 * locking the SDK's other singletons use. Callers read the current user and its id, set the id,
 * nickname or e-mail, log the user out, or report cheaters and JSON data through the abstract
 * methods.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSUsersImpl;
import games.my.mrgs.utils.optional.Optional;

/**
 * The app's current user: its id, login and logout. The work is done by MRGSUsersImpl.
 */
public abstract class MRGSUsers {

    /**
     * Volatile so that the unlocked read in getInstance never sees a partly built instance.
     */
    private static volatile MRGSUsers instance;

    @NonNull
    public static MRGSUsers getInstance() {
        // The second check inside the lock stops two racing threads from each creating an
        // implementation.
        if (instance == null) {
            synchronized (MRGSUsers.class) {
                if (instance == null) {
                    instance = new MRGSUsersImpl();
                }
            }
        }
        return instance;
    }

    public abstract String generateUserIdentifier();

    @Nullable
    public abstract MRGSUser getCurrentUser();

    @Nullable
    public abstract String getCurrentUserId();

    /**
     * Gives the same id as getCurrentUserId but wrapped, so callers can use orElse instead of a
     * null check; MRGSSocial.onLogin sends an empty id this way.
     */
    @NonNull
    public abstract Optional<String> getCurrentUserIdOptional();

    @Nullable
    public abstract String getNickname();

    public abstract void setNickname(@Nullable String nickname);

    public abstract void setUserId(@Nullable String userId);

    public abstract void setEmail(String email);

    public abstract void logoutCurrentUser();

    public abstract void markUserAsCheater(int userId, int killerUser);

    public abstract void markUserAsCheater(int userId, int killerUser, String condition);

    public abstract void sendUserJsonData(String jsonData);
}
