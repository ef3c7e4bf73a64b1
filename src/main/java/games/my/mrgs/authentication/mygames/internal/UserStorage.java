/*
 * Writes a user by marshalling it to parcel bytes, encoding them with the key string given at
 * creation, and saving them to one fixed file under the auth path. load reverses those steps into
 * an AuthUser. A failed load gives an empty Optional, and a failed save is only logged.
 */
package games.my.mrgs.authentication.mygames.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.authentication.MRGSUser;
import games.my.mrgs.authentication.internal.AuthUser;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSParcelableUtil;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;

/**
 * Keeps the logged-in MY.GAMES user across restarts, in a file encoded as the access token's is.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class UserStorage {

    private static final String MYGAMES_USER = "mygames_user.dat";

    @NonNull
    private final String encryptString;

    private UserStorage(@NonNull String encryptString) {
        this.encryptString = encryptString;
    }

    @NonNull
    static UserStorage createMyGamesStorage(@NonNull String encryptString) {
        return new UserStorage(encryptString);
    }

    private File getFile() {
        return new File(MRGSFileManager.getAuthPath(), MYGAMES_USER);
    }

    @NonNull
    Optional<MRGSUser> load() {
        byte[] encoded = MRGSFileManager.readFile(getFile());
        byte[] decoded = MRGS.decode(encoded, encryptString.getBytes(), false);
        if (decoded == null) {
            return Optional.empty();
        }
        try {
            // Always read back through AuthUser.CREATOR, whichever MRGSUser was saved; bytes that
            // do not fit it land in the catch below.
            return Optional.of(MRGSParcelableUtil.unmarshall(decoded, AuthUser.CREATOR));
        } catch (Exception e) {
            MRGSLog.error("MRGSMyGames couldn't restore the user, cause: " + e);
            return Optional.empty();
        }
    }

    void save(@NonNull MRGSUser user) {
        byte[] encoded = MRGS.encode(MRGSParcelableUtil.marshall(user), encryptString.getBytes());
        // An encode that returns null and a write that reports false both count as a failed save.
        if (encoded == null || !MRGSFileManager.writeFile(encoded, getFile())) {
            MRGSLog.error("MRGSMyGames couldn't save the user");
        }
    }

    void clear() {
        MRGSFileManager.deleteFileSilently(getFile());
    }
}
