/*
 * Persists one MRGSConfig in a file under the app's writable path. write takes the config's
 * original JSON text, runs it through MRGS.encode with a key built from MRGSDefine, Base64-encodes
 * the result and writes the file. read undoes those steps in reverse and rebuilds the config with
 * MRGSConfig.from. Both methods lock on this instance, so a read on the same object cannot overlap
 * a write.
 */
package games.my.mrgs.internal.config;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class RemoteConfigStorage {

    private static final String FILE_NAME = "mrgs.remote_config.ini";

    @Nullable
    public MRGSConfig read() {
        synchronized (this) {
            String remoteConfig = MRGSFileManager.getWritableAppPath() + FILE_NAME;

            byte[] data = MRGSFileManager.readFile(remoteConfig);
            // No file, or nothing read, means no stored config, which the caller treats as null.
            if (data == null) {
                return null;
            }

            try {
                byte[] raw = Base64.decode(data, Base64.DEFAULT);
                // The key must be the same one write uses, or the bytes won't form valid JSON and
                // the catch below returns null.
                byte[] decode = MRGS.decode(raw, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes());

                JSONObject object = new JSONObject(new String(decode));
                return MRGSConfig.from(object);
            } catch (Exception e) {
                MRGSLog.error("MRGSRemoveConfigStorage failed: " + e);
                return null;
            }
        }
    }

    public void write(@NonNull MRGSConfig config) {
        synchronized (this) {
            // Stores the original JSON text rather than re-serialised fields, so read rebuilds
            // exactly what the server sent.
            byte[] raw = config.getOriginalJson().getBytes();
            raw = MRGS.encode(raw, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes());

            String encoded = Base64.encodeToString(raw, Base64.DEFAULT);

            MRGSFileManager.writeFile(encoded.getBytes(), MRGSFileManager.getWritableAppPath() + FILE_NAME);
        }
    }
}
