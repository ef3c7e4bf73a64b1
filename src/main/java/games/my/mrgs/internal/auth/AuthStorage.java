/*
 * Keeps a single token in a file in the app's writable directory. write turns the token into JSON,
 * Base64-encodes it and passes it through MRGS.encode with key bytes from MRGSDefine. read
 * reverses those steps in the opposite order. Failures are logged and swallowed, so read yields
 * null and write leaves nothing new.
 */
package games.my.mrgs.internal.auth;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class AuthStorage {

    private static final String AUTH_TOKEN_FILE_NAME = "oauth_token.dat";

    @NonNull
    private String getFilePath() {
        // The file name is appended directly, with no separator added.
        return MRGSFileManager.getWritableAppPath() + AUTH_TOKEN_FILE_NAME;
    }

    public void clear() {
        File file = new File(getFilePath());
        MRGSFileManager.deleteFileSilently(file);
    }

    @Nullable
    public AuthToken read() {
        try {
            byte[] encoded = MRGSFileManager.readFile(getFilePath());
            if (encoded == null) return null;

            String buffer = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER);
            byte[] encrypted = MRGS.decode(encoded, buffer.getBytes());
            if (encrypted == null) return null;

            byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
            // This uses AuthToken's strict JSONObject constructor, so a file missing any field is
            // logged and treated as no token. The saved timestamp is kept.
            return new AuthToken(new JSONObject(new String(data)));

        } catch (Exception e) {
            MRGSLog.error("API couldn't restore oauth token, cause: ", e);
            return null;
        }
    }

    public void write(@NonNull AuthToken authToken) {
        try {
            final String json = authToken.toJson().toString();

            // getBytes here and new String in read both use the platform default charset, so the
            // two must run with the same one.
            byte[] data = json.getBytes();
            byte[] buffer = MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes();

            data = Base64.encode(data, Base64.DEFAULT);
            data = MRGS.encode(data, buffer);

            MRGSFileManager.writeFile(data, getFilePath());
        } catch (Exception e) {
            MRGSLog.error("API couldn't save oauth token, cause: ", e);
        }
    }

}
